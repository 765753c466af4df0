/*
 * Statistics tab that fills a standings component and four player-stat lists from the engine's
 * store, and wires "more" buttons to deeper views. onAttach requires the host activity to
 * implement SolvelinEventListener, which later receives stat selections and ad-type changes.
 * onActivityCreated requests the team seasons first. Only when they arrive are the standings
 * populated and the scorer, goal, penalty and rookie lists requested. Leaving the view cancels the
 * network manager's pending tasks.
 */
package com.solvelin.Solvelin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.solvelin.Solvelin.engine.SolvelinEngine;
import com.solvelin.Solvelin.engine.Store;
import com.solvelin.Solvelin.listeners.SolvelinEventListener;
import com.solvelin.Solvelin.model.Ad;
import com.solvelin.Solvelin.model.LeagueSeason;
import com.solvelin.Solvelin.model.PlayerSeason;
import com.solvelin.Solvelin.model.TeamSeason;
import com.solvelin.Solvelin.model.ViewStatistics;
import com.solvelin.Solvelin.view.components.StandingsComponent;
import com.solvelin.Solvelin.view.components.StatsComponent;

import java.util.ArrayList;
import java.util.List;

public class StatisticsTabFragment extends SolvelinFragment {

	private static final String TAG = StatisticsTabFragment.class.getName();

	/**
	 * Host activity cast in onAttach. The more-stats buttons, the stat lists and onResume's ad
	 * update all use it, so they rely on the fragment being attached.
	 */
	private SolvelinEventListener mListener;

	private final List<String> mStatHeaders = new ArrayList<String>();

	private ScrollView scrollView;

	/**
	 * One click listener class serves all four "more" buttons by forwarding a stat field, a header
	 * string resource and a rookie flag to the host. The rookies button reuses total_points with
	 * onlyRookies true.
	 */
	private class MoreStatsListener implements View.OnClickListener {

		private final String field;
		private final int headerRes;
		private final boolean onlyRookies;

		public MoreStatsListener(String field, int headerRes, boolean onlyRookies) {
			this.field = field;
			this.headerRes = headerRes;
			this.onlyRookies = onlyRookies;
		}

		public void onClick(View v) {
			mListener.onLeagueStatsSelected(field, headerRes, onlyRookies);
		}

	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		return inflater.inflate(R.layout.tab_fragment_statistics, container, false);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		restoreListPos(scrollView);
		// Makes the host's internal ad visible and tells the listener the statistics ad type,
		// together with the view transition and label.
		getMainActivity().setInternalAdVisibility(View.VISIBLE);
		mListener.adTypeChanged(
				Ad.Type.fromString("statistics"),
				ViewStatistics.ViewTransition.StatisticsView,
				"Statistics");
	}

	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mListener = (SolvelinEventListener) activity;

		} catch (ClassCastException e) {
			// Rethrows with the activity's name, so a host without the interface fails at attach
			// time rather than on the first click.
			throw new ClassCastException(activity.toString()
					+ " must implement SolvelinEventListener");
		}
	}

	/**
	 * Requests player season stats for one category and hands the list, its key and the host
	 * listener to the given component when data arrives.
	 */
	private void requestStatistics(SolvelinEngine engine, String statCategory,
			final StatsComponent v) {
		engine.getStore().getPlayerSeasonStats(statCategory,
				new Store.StoreCallback<String, List<PlayerSeason>>() {
					@Override
					public void dataAvailable(String key,
							List<PlayerSeason> playerStats) {
						v.setContent(playerStats, key, mListener);
					}
				}, 3);
	}

	@Override
	public void onPause() {
		super.onPause();
		storeListPos(scrollView);
	}

	private void storeListPos(ScrollView list) {
	}

	private void restoreListPos(ScrollView list) {
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		((TextView) getActivity().findViewById(R.id.header_text))
				.setText(R.string.fragment_header_statistics);

		// The layout returned by onCreateView is already in place at this point, so getView refers
		// to it.
		final View v = getView();
		final SolvelinEngine engine = getSolvelinEngine();

		final StandingsComponent teamStandings = (StandingsComponent) v
				.findViewById(R.id.standings_component);
		// requestOtherStats runs inside this callback, so the player lists are requested only
		// after the standings data has arrived.
		engine.getStore().getTeamsSeasons(
				new Store.StoreCallback<LeagueSeason, List<TeamSeason>>() {

					@Override
					public void dataAvailable(LeagueSeason leagueSeason,
							List<TeamSeason> teams) {
						teamStandings.populateViewWithTeamStatistics(v, teams);
						requestOtherStats(v, engine);
					}
				});

		// Kept as a field so onPause and onResume can pass it to the list-position hooks.
		scrollView = (ScrollView) v
				.findViewById(R.id.statistics_tab_scroller);

		Button moreStandings = (Button) v
				.findViewById(R.id.statistics_button_more_standings);
		moreStandings.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Full standings open in a separate activity, started through the engine.
				Intent i = new Intent(getActivity(),
						LandscapeStandingsActivity.class);
				SolvelinEngine.getEngine().startActivity(i, getActivity(),
						LandscapeStandingsActivity.class);
			}
		});
		Button morePoints = (Button) v
				.findViewById(R.id.statistics_button_more_scorers);
		morePoints.setOnClickListener(new MoreStatsListener("total_points",
				R.string.statistics_header_total_points, false));

		Button moreGoals = (Button) v
				.findViewById(R.id.statistics_button_more_goal_scorers);
		moreGoals.setOnClickListener(new MoreStatsListener("goals_scored",
				R.string.statistics_header_goals, false));

		Button morePenalties = (Button) v
				.findViewById(R.id.statistics_button_more_penalties);
		morePenalties.setOnClickListener(new MoreStatsListener(
				"penalties_in_minutes",
				R.string.statistics_header_penalties, false));

		Button moreRookies = (Button) v
				.findViewById(R.id.statistics_button_more_rookies);
		moreRookies.setOnClickListener(new MoreStatsListener("total_points",
				R.string.statistics_header_rookies, true));
	}

	/**
	 * Fills the three category lists through requestStatistics, and the rookies list through the
	 * store's rookie-specific call on total_points. Each goes into its own StatsComponent found in
	 * the fragment's view.
	 */
	private void requestOtherStats(View v, SolvelinEngine engine) {
		requestStatistics(engine, "total_points",
				(StatsComponent) v.findViewById(R.id.statistics_scorers_list));
		requestStatistics(engine, "goals_scored",
				(StatsComponent) v.findViewById(R.id.statistics_goal_scorers_list));
		requestStatistics(engine, "penalties_in_minutes",
				(StatsComponent) v.findViewById(R.id.statistics_penalties_list));
		final StatsComponent statscomp = (StatsComponent) v
				.findViewById(R.id.statistics_rookies_list);
		engine
				.getStore()
				.getPlayerSeasonStatsForRookies("total_points",
						new Store.StoreCallback<String, List<PlayerSeason>>() {
							@Override
							public void dataAvailable(String key,
									List<PlayerSeason> value) {
								statscomp
										.setContent(value, key, mListener);
							}
						}, 3);
	}

	private SolvelinEngine getSolvelinEngine() {
		return SolvelinEngine.getEngine();
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Cancels the engine-wide network manager's pending tasks when the view is destroyed, so
		// stat requests still queued are not left running for views that no longer exist.
		SolvelinEngine.getEngine().getNetworkManager()
				.cancelPendingTasks();
		mStatHeaders.clear();
	}

}
