/*
 * Shows one screen at a time in a single fragment container. The news and statistics tabs replace
 * it without a back stack entry, and player cards and league stats opened from those screens are
 * pushed onto the back stack. Settings opens for a result, and a logout result ends the session
 * and returns to LoginActivity. Screens report their ad type through adTypeChanged, which asks the
 * Store for the ad list and then the ad image. adType remembers the latest request, and both Store
 * answers check it before touching the view.
 */
package com.solvelin.Solvelin;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;

import com.facebook.Session;
import com.solvelin.Solvelin.engine.SolvelinEngine;
import com.solvelin.Solvelin.engine.Store;
import com.solvelin.Solvelin.listeners.SolvelinEventListener;
import com.solvelin.Solvelin.model.Ad;
import com.solvelin.Solvelin.model.PlayerSeason;
import com.solvelin.Solvelin.model.RSSItem;
import com.solvelin.Solvelin.model.Team;
import com.solvelin.Solvelin.model.User;
import com.solvelin.Solvelin.model.ViewStatistics;

import java.util.List;

/**
 * Hosts the news and statistics tabs and the screens they open, with the internal ad below them.
 * A starting intent with a "newsitem" opens that news item instead of the news tab.
 */
public class MainActivity extends SolvelinActivity implements SolvelinEventListener {

	/**
	 * Passed with the settings start; onActivityResult acts only when both this code and
	 * LOGOUT_RESULT match.
	 */
	private static final int SETTINGS_REQUEST = 322;
	/**
	 * SettingsActivity's result for logging out.
	 */
	static final int LOGOUT_RESULT = 323;

	/**
	 * Shown by showInternalAd and hidden by noData; fragments may also set its visibility directly
	 * through setInternalAdVisibility.
	 */
	private ImageView internalAd;
	/**
	 * The ad type of the screen on show; answers for an earlier screen's type are dropped.
	 */
	private Ad.Type adType;

	/**
	 * Sends its view statistic and opens the URL.
	 */
	public static class OpenUrlOnClickListener implements View.OnClickListener {

		private final MainActivity activity;
		private final String url;
		private final ViewStatistics.ViewTransition transition;
		private final ViewStatistics.Action action;
		private final String description;

		public OpenUrlOnClickListener(MainActivity activity, String url, ViewStatistics.ViewTransition transition, ViewStatistics.Action action, String description) {
			this.activity = activity;
			this.url = url;
			this.transition = transition;
			this.action = action;
			this.description = description;
		}

		@Override
		public void onClick(View v) {
			// The statistic is handed to the Store's queued send, so the URL opens at once whether
			// or not it reaches the server.
			SolvelinEngine.getEngine().sendViewStatistics(transition, action, description);
			// ACTION_VIEW with the parsed URL lets the system choose the app that handles it.
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		internalAd = (ImageView) findViewById(R.id.internal_ad);
		findViewById(R.id.tab_news).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showNews();
			}
		});
		findViewById(R.id.tab_statistics).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showFragment(new StatisticsTabFragment(), false);
			}
		});
		findViewById(R.id.tab_settings).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent settings = new Intent(MainActivity.this, SettingsActivity.class);
				SolvelinEngine.getEngine().startActivityForResult(settings, SETTINGS_REQUEST, MainActivity.this, SettingsActivity.class);
			}
		});
		// Only on a fresh start: after recreation the fragment manager restores the shown fragment
		// itself, and replacing it here would discard it.
		if (savedInstanceState == null) {
			// The "team" extra is read only when a news item is present and may be null.
			RSSItem newsItem = getIntent().getParcelableExtra("newsitem");
			if (newsItem != null) {
				showFragment(NewsItemFragment.newInstance(newsItem, (Team) getIntent().getParcelableExtra("team")), false);
			} else {
				showNews();
			}
		}
	}

	/**
	 * The favourite team's news, or the league's when the user has no favourite that resolves.
	 */
	private void showNews() {
		User user = SolvelinEngine.getEngine().getUser();
		// Reads the Database on the main thread; getTeam gives null when there is no such row or
		// the query fails, which falls back to the league news.
		Team team = user == null ? null : SolvelinEngine.getEngine().getStore().getTeam(user.getFavoriteTeam());
		showFragment(team == null ? new NewsTabFragment() : NewsTabFragment.createInstance(team), false);
	}

	private void showFragment(Fragment fragment, boolean addToBackStack) {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment);
		if (addToBackStack) {
			// The entry lets Back return to the screen that was replaced.
			transaction.addToBackStack(null);
		}
		transaction.commit();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == SETTINGS_REQUEST && resultCode == LOGOUT_RESULT) {
			SolvelinEngine engine = SolvelinEngine.getEngine();
			engine.setUser(null);
			// Closing the Facebook session and clearing its token keeps the next login from
			// reusing the old account.
			Session session = engine.getSession();
			if (session != null) {
				session.closeAndClearTokenInformation();
				engine.setSession(null);
			}
			engine.startActivity(new Intent(this, LoginActivity.class), this, LoginActivity.class);
			// Finishing keeps Back on the login screen from returning to the signed-out main
			// screen.
			finish();
		}
	}

	public void setInternalAdVisibility(int visibility) {
		internalAd.setVisibility(visibility);
	}

	/**
	 * Sends the view statistic and shows the ad of the given type, or hides the ad view when there
	 * is none.
	 */
	@Override
	public void adTypeChanged(final Ad.Type type, final ViewStatistics.ViewTransition transition, String text) {
		SolvelinEngine.getEngine().sendViewStatistics(transition, ViewStatistics.Action.NoAction, text);
		// Set before the fetch so both callbacks can compare against it; the compare is by
		// reference, so even an equal Type asked for twice makes the first call's answers stale.
		adType = type;
		SolvelinEngine.getEngine().getStore().getAds(new Store.StoreCallback<Object, List<Ad>>() {
			@Override
			public void dataAvailable(Object key, List<Ad> ads) {
				// Types must match with their qualifiers too: an ad "player_stats_goals_scored"
				// matches only a type with both qualifiers goals and scored.
				for (Ad ad : ads) {
					if (ad.getTypeObj().equals(type)) {
						showInternalAd(type, ad, transition);
						return;
					}
				}
				// No ad of this type is handled like no ads at all, which hides the view.
				noData(key);
			}

			@Override
			public void noData(Object key) {
				// Example: a screen asks for news, then statistics; a late noData for news finds
				// adType already set to statistics and leaves the view alone.
				if (type == adType) {
					internalAd.setVisibility(View.GONE);
				}
			}
		});
	}

	private void showInternalAd(final Ad.Type type, final Ad ad, final ViewStatistics.ViewTransition transition) {
		// Uses a 60-second timeout for the image instead of the Store's default 30.
		SolvelinEngine.getEngine().getStore().getImage(ad.getImgUrl(), new Store.StoreCallback<String, Bitmap>() {
			@Override
			public void dataAvailable(String url, Bitmap image) {
				// Drops an image that arrives after another screen has set its own type.
				if (type != adType) {
					return;
				}
				internalAd.setImageBitmap(image);
				internalAd.setVisibility(View.VISIBLE);
				internalAd.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						onAdClicked(ad, transition);
					}
				});
			}
		}, 60);
	}

	@Override
	public void onAdClicked(Ad ad, ViewStatistics.ViewTransition transition) {
		// Reuses the URL listener so an ad click sends the AdClicked statistic with the ad id as
		// description.
		new OpenUrlOnClickListener(this, ad.getRedirectUrl(), transition, ViewStatistics.Action.AdClicked, String.valueOf(ad.getId())).onClick(internalAd);
	}

	@Override
	public void onPlayerSelected(PlayerSeason playerSeason) {
		// The player is read from the Database on the main thread.
		showFragment(PlayerCardFragment.newInstance(playerSeason, SolvelinEngine.getEngine().getStore().getPlayer(playerSeason.getPlayerId())), true);
	}

	@Override
	public void onLeagueStatsSelected(String field, int headerRes, boolean onlyRookies) {
		showFragment(PlayerStatsFragment.createInstance(field, headerRes, onlyRookies), true);
	}
}
