/*
 * Tests MainActivity's news screens against the in-process server. It covers the feed list without
 * and with a favourite team, clicking a news item or the team ad, and the single-item screen
 * started with extras. Each test first syncs the database through AppTest and then waits on the
 * looper for adapters, drawables or recorded statistics, because all of them arrive
 * asynchronously.
 */
package com.solvelin.Solvelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solvelin.Solvelin.engine.SolvelinEngine;
import com.solvelin.Solvelin.model.RSSItem;
import com.solvelin.Solvelin.view.components.NewsAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;

public class NewsTest extends AppTest {

	/**
	 * The list view exists at once, but its adapter is set only after the feed loads, so waiting
	 * for the adapter means waiting for a loaded feed.
	 */
	private static ListView newsList(MainActivity main) throws Exception {
		ListView list = (ListView) main.findViewById(android.R.id.list);
		waitFor(() -> list.getAdapter() != null);
		return list;
	}

	@Test
	public void leagueFeedWithoutAFavouriteAndAnItemOpensItsLink() throws Exception {
		// With no favourite team, the league feed is shown under the News header.
		MainActivity main = startMain(Long.MIN_VALUE);
		assertEquals("News", ((TextView) main.findViewById(R.id.header_text)).getText().toString());
		ListView list = newsList(main);
		assertEquals(3, list.getAdapter().getCount());
		RSSItem first = (RSSItem) list.getAdapter().getItem(0);
		assertEquals("Lynx lead the league", first.getTitle());

		// Clicking a row must start an ACTION_VIEW intent whose data is that item's own link.
		shadowOf(list).performItemClick(0);
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals(first.getLink(), open.getDataString());
	}

	@Test
	public void favouriteTeamFeedWithItsTeamNewsAd() throws Exception {
		// Favourite team 1 switches the screen to that team's feed, puts its logo in the header
		// and adds a team ad row.
		MainActivity main = startMain(1);
		ListView list = newsList(main);
		// The test waits for the count and not just the adapter, since the adapter can exist
		// before all three rows do.
		waitFor(() -> list.getAdapter().getCount() == 3);
		assertEquals("Lynx win the derby", ((RSSItem) list.getAdapter().getItem(0)).getTitle());
		// Row 2 must be NewsAdapter's ad row carrying ad 4.
		NewsAdapter.AdRSSItem ad = (NewsAdapter.AdRSSItem) list.getAdapter().getItem(2);
		assertEquals(4, ad.getAd().getId());
		assertNotNull(((ImageView) main.findViewById(R.id.team_logo)).getDrawable());

		// The ad row's view is built straight from the adapter to reach its image, and AdShown is
		// expected only once that image has loaded.
		ImageView adView = (ImageView) list.getAdapter().getView(2, null, list).findViewById(R.id.push_msg_img);
		waitFor(() -> adView.getDrawable() != null && recorded("NewsView", "AdShown"));
		adView.performClick();
		assertEquals("https://www.example.com/sponsor/lynx", shadowOf(main).getNextStartedActivity().getDataString());
		// The ad click is recorded under the AppBackground view, not under NewsView.
		waitFor(() -> recorded("AppBackground", "AdClicked"));
	}

	@Test
	public void newsItemScreenDrawsTheTeamBackground() throws Exception {
		// sync fills the database, so getTeam(1) returns a Team to send in the intent next to the
		// item; both extras are parcelled.
		sync();
		RSSItem item = new RSSItem();
		item.setTitle("Lynx win the derby");
		item.setDescription("A late goal settled it 3-2.");
		Intent intent = new Intent().putExtra("newsitem", item).putExtra("team", SolvelinEngine.getEngine().getStore().getTeam(1));
		MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(main.getString(R.string.header_news_item_fragment), ((TextView) main.findViewById(R.id.header_text)).getText().toString());
		String page = shadowOf((android.webkit.WebView) main.findViewById(R.id.news_content_view)).getLastLoadDataWithBaseURL().data;
		// The item is rendered as HTML with its title in an h2, followed directly by its
		// description.
		assertTrue(page.contains("<h2>Lynx win the derby</h2>A late goal settled it 3-2."));
		waitFor(() -> main.findViewById(R.id.team_logo_background).getBackground() instanceof BitmapDrawable);

		// the fragment outlives its view, which is built anew when it comes back
		Fragment fragment = main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
		// executePendingTransactions runs each step at once, so the view is torn down before
		// attach rebuilds it, and the background must then be drawn again.
		main.getSupportFragmentManager().beginTransaction().detach(fragment).commit();
		main.getSupportFragmentManager().executePendingTransactions();
		main.getSupportFragmentManager().beginTransaction().attach(fragment).commit();
		main.getSupportFragmentManager().executePendingTransactions();
		waitFor(() -> main.findViewById(R.id.team_logo_background).getBackground() instanceof BitmapDrawable);
	}
}
