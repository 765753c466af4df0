/*
 * Drives the statistics tab against the test server's data. It covers the top-three lists and
 * compact standings, the buttons that open detailed standings and full lists, the detailed
 * standings columns, photo caching in recycled rows, and the skater and goalie player cards.
 * Screens load asynchronously, so each step polls with waitFor. A full rookies top three is the
 * sign that the tab has loaded, both on opening and after returning from a full list.
 */
package com.solvelin.Solvelin;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solvelin.Solvelin.engine.SolvelinEngine;
import com.solvelin.Solvelin.model.PlayerSeason;
import com.solvelin.Solvelin.view.components.IndividualStatsListAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

public class StatisticsTest extends AppTest {

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/**
	 * Searching from the decor view finds views inside fragments as well as the activity's own
	 * layout.
	 */
	private static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	/**
	 * The player names of a top-3 list, or the team names of the standings.
	 */
	private static List<String> names(Activity activity, int listId, int nameId) {
		List<String> names = new ArrayList<String>();
		ViewGroup list = (ViewGroup) activity.findViewById(listId);
		// A list not yet inflated yields no names instead of failing, so waitFor can poll before
		// the view exists. Children without the name view, such as the non-team rows of the
		// standings, are skipped.
		for (int i = 0; list != null && i < list.getChildCount(); i++) {
			if (list.getChildAt(i).findViewById(nameId) != null) {
				names.add(text(list.getChildAt(i), nameId));
			}
		}
		return names;
	}

	private static void openTab(MainActivity main) throws Exception {
		main.findViewById(R.id.tab_statistics).performClick();
		waitFor(() -> names(main, R.id.statistics_rookies_list, R.id.player_name).size() == 3);
	}

	private static ListView openFullList(MainActivity main, int button) throws Exception {
		main.findViewById(button).performClick();
		// Runs the fragment transaction the click posted, so the list view exists before it is
		// looked up.
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) main.findViewById(R.id.player_statistics_list);
		waitFor(() -> list.getAdapter() != null);
		return list;
	}

	@Test
	public void afterRegisteringAndLoggingInTheTabShowsWhatTheServerSent() throws Exception {
		LoginActivity register = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((CheckBox) register.findViewById(R.id.login_agree)).setChecked(true);
		// Registering needs the agreement box checked. Afterwards the user is cleared so the
		// second screen logs in from scratch.
		submit(register, "stats@example.com", "secret99");
		next(register);
		SolvelinEngine.getEngine().setUser(null);

		// This screen differs from the registering one only by an intent with data set.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent().setData(Uri.EMPTY)).setup().get();
		submit(login, "stats@example.com", "secret99");
		// The main screen is built from the intent the login started.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next(login)).setup().get();
		openTab(main);

		assertEquals("Statistics", text(main, R.id.header_text));
		assertEquals(asList("Lahti Lynx", "Oulu Otters", "Turku Terns", "Kuopio Kestrels"),
				names(main, R.id.standings_container, R.id.standings_team_name));
		assertEquals(asList("Ville Vaara", "Mikko Mäki", "Ilmari Ilo"), names(main, R.id.statistics_scorers_list, R.id.player_name));
		assertEquals("Ukko Uusi", names(main, R.id.statistics_goal_scorers_list, R.id.player_name).get(0));
		// Only the leader of the goals and penalty lists is checked.
		assertEquals("Ilmari Ilo", names(main, R.id.statistics_penalties_list, R.id.player_name).get(0));
		assertEquals(asList("Ilmari Ilo", "Ukko Uusi", "Niko Nurmi"), names(main, R.id.statistics_rookies_list, R.id.player_name));
		waitFor(() -> recorded("StatisticsView", "NoAction"));
	}

	@Test
	public void buttonsOpenDetailedStandingsAndTheFullLists() throws Exception {
		MainActivity main = startMain(Long.MIN_VALUE);
		openTab(main);
		main.findViewById(R.id.statistics_button_more_standings).performClick();
		assertEquals(LandscapeStandingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		// Parallel arrays, one index per button: expected header, first player, row count and
		// recorded view name.
		int[] buttons = { R.id.statistics_button_more_scorers, R.id.statistics_button_more_goal_scorers,
				R.id.statistics_button_more_penalties, R.id.statistics_button_more_rookies };
		String[] headers = { "Points", "Goals", "Penalty minutes", "Rookies" };
		String[] firsts = { "Ville Vaara", "Ukko Uusi", "Ilmari Ilo", "Ilmari Ilo" };
		int[] counts = { 10, 8, 10, 4 };
		String[] views = { "StatisticsPointsView", "StatisticsScorersView", "StatisticsPenaltyMinutesView", "StatisticsRookiesView" };
		for (int i = 0; i < buttons.length; i++) {
			ListView list = openFullList(main, buttons[i]);
			assertEquals(headers[i], text(main, R.id.header_text));
			assertEquals(counts[i], list.getAdapter().getCount());
			assertEquals(firsts[i], ((PlayerSeason) list.getAdapter().getItem(0)).getPlayerName());
			// The lambda needs an effectively final copy of the view name, since i changes.
			final String view = views[i];
			waitFor(() -> recorded(view, "NoAction"));
			// Popping returns to the tab. Waiting for three rookies makes sure the tab is filled
			// again before the next button.
			main.getSupportFragmentManager().popBackStackImmediate();
			waitFor(() -> names(main, R.id.statistics_rookies_list, R.id.player_name).size() == 3);
		}
	}

	@Test
	public void detailedStandingsByRankWithAllColumns() throws Exception {
		// Data is synced first, since this activity is built on its own rather than through the
		// main screen.
		sync();
		LandscapeStandingsActivity standings = Robolectric.buildActivity(LandscapeStandingsActivity.class).setup().get();
		waitFor(() -> names(standings, R.id.standings_container, R.id.standings_team_name).size() == 4);
		assertEquals(asList("Lahti Lynx", "Oulu Otters", "Turku Terns", "Kuopio Kestrels"),
				names(standings, R.id.standings_container, R.id.standings_team_name));
		ViewGroup container = (ViewGroup) standings.findViewById(R.id.standings_container);
		// Eight children for four teams, with the first team at index 1: the other rows hold no
		// team name.
		assertEquals(8, container.getChildCount());
		View lynx = container.getChildAt(1);
		assertEquals("7", text(lynx, R.id.standings_team_won));
		assertEquals("2", text(lynx, R.id.standings_team_lp));
		assertEquals("2.2", text(lynx, R.id.standings_team_points_per_game));
		assertEquals("22", text(lynx, R.id.standings_team_points));
		assertEquals(View.VISIBLE, lynx.findViewById(R.id.standings_team_logo).getVisibility());
		// Team names are white here, unlike the green and red of the compact standings.
		assertEquals(Color.WHITE, ((TextView) lynx.findViewById(R.id.standings_team_name)).getCurrentTextColor());
		waitFor(() -> recorded("StatisticsStandings", "NoAction"));
	}

	private static Object photo(View row) {
		return ((ImageView) row.findViewById(R.id.player_photo)).getDrawable();
	}

	@Test
	public void aRecycledRowKeepsTheCachedPhotoOfItsNewPlayer() throws Exception {
		MainActivity main = startMain(Long.MIN_VALUE);
		openTab(main);
		ListView list = openFullList(main, R.id.statistics_button_more_scorers);
		List<PlayerSeason> players = new ArrayList<PlayerSeason>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			players.add((PlayerSeason) list.getAdapter().getItem(i));
		}
		// Its own adapter over the full points list lets the test hand rows back as recycled
		// views.
		IndividualStatsListAdapter adapter = new IndividualStatsListAdapter(players, "total_points", main);
		View second = adapter.getView(1, null, list);
		waitFor(() -> photo(second) instanceof BitmapDrawable);

		// The first player's row is then recycled for the second player while the first player's
		// photo may still be loading.
		View row = adapter.getView(0, null, list);
		adapter.getView(1, row, list);
		// With loading off, rows can only show photos already cached. The first player's photo
		// turning up shows that its load has finished.
		adapter.setLoadPlayerPhotos(false);
		waitFor(() -> photo(adapter.getView(0, null, list)) instanceof BitmapDrawable);
		// The recycled row holds the very bitmap of the second player. So the first player's late
		// load did not overwrite it, and the cache hands out one instance.
		assertSame(((BitmapDrawable) photo(second)).getBitmap(), ((BitmapDrawable) photo(row)).getBitmap());
	}

	/**
	 * Which icon the player card shows, as the bitmap's description names its resource.
	 */
	private static String icon(MainActivity main) {
		// Robolectric's shadow bitmap description names the resource the bitmap was decoded from,
		// which tells the icons apart.
		ImageView hand = (ImageView) main.findViewById(R.id.player_hand);
		return shadowOf(((BitmapDrawable) hand.getDrawable()).getBitmap()).getDescription();
	}

	@Test
	public void playerCardsOfASkaterAndAGoalie() throws Exception {
		MainActivity main = startMain(Long.MIN_VALUE);
		openTab(main);
		ListView list = openFullList(main, R.id.statistics_button_more_scorers);
		list.getAdapter().getView(0, null, list).performClick();
		// Runs the fragment transaction the row click posted, opening the card.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("Player", text(main, R.id.header_text));
		assertEquals("Ville Vaara", text(main, R.id.player_name));
		assertEquals("Born 16.7.2001", text(main, R.id.player_date_of_birth));
		assertEquals("Points: 14 (7+7)", text(main, R.id.player_points));
		assertEquals("Height: 181 cm", text(main, R.id.player_height));
		// A skater's card hides description, saves and wins.
		assertEquals(View.GONE, main.findViewById(R.id.player_description).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.player_saves).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.player_wins).getVisibility());
		assertTrue(icon(main), icon(main).contains("icon_pelaaja"));
		waitFor(() -> recorded("PlayerView", "NoAction"));

		main.getSupportFragmentManager().popBackStackImmediate();
		ListView again = (ListView) main.findViewById(R.id.player_statistics_list);
		waitFor(() -> again.getAdapter() != null);
		// The goalie is found by name, not by a fixed index.
		for (int i = 0; i < again.getAdapter().getCount(); i++) {
			if ("Aku Aalto".equals(((PlayerSeason) again.getAdapter().getItem(i)).getPlayerName())) {
				again.getAdapter().getView(i, null, again).performClick();
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Aku Aalto", text(main, R.id.player_name));
		assertEquals("Plays for the Lahti Lynx.", text(main, R.id.player_description));
		// A goalie's card shows description, saves and wins, and a different icon.
		assertEquals("Saves: 201", text(main, R.id.player_saves));
		assertEquals(View.VISIBLE, main.findViewById(R.id.player_wins).getVisibility());
		assertTrue(icon(main), icon(main).contains("icon_maalivahti"));
	}
}
