/*
 * Checks that MainActivity's internal ad banner changes with each screen, opens the sponsor link
 * on a click, and reports both the click and the plain view change to the server. It also checks
 * that the banner is removed on the player screen.
 */
package com.solvelin.Solvelin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;

public class AdsTest extends AppTest {

	private static Bitmap shown(ImageView ad) {
		// Gives the bitmap only while the ad is visible and shows a BitmapDrawable; otherwise it
		// gives null, so a hidden or empty banner never counts as shown.
		return ad.getVisibility() == View.VISIBLE && ad.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) ad.getDrawable()).getBitmap() : null;
	}

	/**
	 * Waits for another ad than the one shown before, clicks it, and checks where it leads and what
	 * the server recorded.
	 */
	private Bitmap clickNextAd(MainActivity main, Bitmap before, String url, String view) throws Exception {
		ImageView ad = (ImageView) main.findViewById(R.id.internal_ad);
		// Bitmaps are compared by reference, so a new ad has to be a different Bitmap object from
		// the one before.
		waitFor(() -> shown(ad) != null && shown(ad) != before);
		ad.performClick();
		assertEquals(url, shadowOf(main).getNextStartedActivity().getDataString());
		// The view needs both an AdClicked and a NoAction statistic; waiting lets them arrive
		// later and in any order.
		waitFor(() -> recorded(view, "AdClicked") && recorded(view, "NoAction"));
		return shown(ad);
	}

	@Test
	public void eachScreenShowsTheAdOfItsTypeAndAClickIsRecorded() throws Exception {
		// Long.MIN_VALUE as the favourite team means that no team is chosen.
		MainActivity main = startMain(Long.MIN_VALUE);
		Bitmap news = clickNextAd(main, null, "https://www.example.com/sponsor/news", "NewsView");

		main.findViewById(R.id.tab_statistics).performClick();
		Bitmap statistics = clickNextAd(main, news, "https://www.example.com/sponsor/statistics", "StatisticsView");

		main.findViewById(R.id.statistics_button_more_scorers).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		clickNextAd(main, statistics, "https://www.example.com/sponsor/points", "StatisticsPointsView");

		ListView list = (ListView) main.findViewById(R.id.player_statistics_list);
		waitFor(() -> list.getAdapter() != null);
		// Opening the first row's player screen must remove the banner (GONE), not merely empty
		// it.
		list.getAdapter().getView(0, null, list).performClick();
		waitFor(() -> main.findViewById(R.id.internal_ad).getVisibility() == View.GONE);
	}
}
