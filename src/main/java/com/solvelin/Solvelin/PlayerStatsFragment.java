/*
 * Shows a list of player season statistics for one field, optionally limited to rookies.
 * createInstance puts the field, the header text resource and the rookie flag into the arguments,
 * and onCreate reads them back. onActivityCreated sets the header and requests data sorted by that
 * field. The store callback creates or refills one shared adapter and then restores the scroll
 * position saved in onPause, so returning to the tab keeps the user's place. A scroll listener
 * turns player photo loading off while the list moves and back on when it rests.
 */
package com.solvelin.Solvelin;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.solvelin.Solvelin.engine.SolvelinEngine;
import com.solvelin.Solvelin.engine.Store;
import com.solvelin.Solvelin.listeners.SolvelinEventListener;
import com.solvelin.Solvelin.model.Ad;
import com.solvelin.Solvelin.model.PlayerSeason;
import com.solvelin.Solvelin.model.ViewStatistics;
import com.solvelin.Solvelin.view.components.IndividualStatsListAdapter;

import java.util.List;

public class PlayerStatsFragment extends Fragment {
	
	private static final String TAG = PlayerStatsFragment.class.getName();
	private SolvelinEventListener mListener;
	private IndividualStatsListAdapter adapter;
	private ListView list;
	/**
	 * First visible list position and that row's pixel offset from the top, saved in onPause and
	 * applied again after each data delivery.
	 */
	private int listPos;
	private int itemPos;
	private int headerRes;
	private String statsField;
	private boolean onlyRookies;

	
	public static PlayerStatsFragment createInstance(String statsField, int headerRes, boolean onlyRookies) {
		PlayerStatsFragment f = new PlayerStatsFragment();

	    Bundle b = new Bundle();
		b.putInt("header", headerRes);
		b.putString("field", statsField);
		b.putBoolean("onlyRookies", onlyRookies);
	    f.setArguments(b);
		
		return f;
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle arguments = getArguments();
		// Arguments are required; a fragment built without createInstance fails here.
		if (arguments == null) {
			throw new IllegalStateException("No arguments specified");
		}
		headerRes = arguments.getInt("header");
		statsField = arguments.getString("field");
		onlyRookies = arguments.getBoolean("onlyRookies");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		return inflater.inflate(R.layout.fragment_player_stats, container, false);
	}
	
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (SolvelinEventListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement SolvelinEventListener");
        }
    }
	
	@Override
	public void onResume() {
		super.onResume();
		ViewStatistics.ViewTransition trans;
		// Each known field maps to its own view transition. Any other field, and total_points with
		// the rookie flag set, falls through to the rookies transition. The ad type is built from
		// the field, for example "player_stats_goals_scored".
		if (statsField.equals("goals_scored")) {
			trans = ViewStatistics.ViewTransition.StatisticsScorersView;
		} else if (statsField.equals("saving_percentage")) {
			trans = ViewStatistics.ViewTransition.StatisticsGoaliesView;
		} else if (statsField.equals("penalties_in_minutes")) {
			trans = ViewStatistics.ViewTransition.StatisticsPenaltyMinutesView;
		} else if (statsField.equals("plus_minus_difference")) {
			trans = ViewStatistics.ViewTransition.StatisticsPlusMinusView;
		} else if (statsField.equals("total_points") && !onlyRookies) {
			trans = ViewStatistics.ViewTransition.StatisticsPointsView;
		} else {
			trans = ViewStatistics.ViewTransition.StatisticsRookiesView;
		}
		
		mListener.adTypeChanged(Ad.Type.fromString("player_stats_" + statsField), trans, null);
	}	
	
	@Override
	public void onPause() {
		super.onPause();
		storeListPos(list);
	}

	private void storeListPos(ListView list) {
		if (list != null) {
			listPos = list.getFirstVisiblePosition();
			View itemView = list.getChildAt(0);
			// The first child's top is its offset, which is negative when that row is partly
			// scrolled off; with no rows, the offset is 0.
			itemPos = itemView != null ? itemView.getTop() : 0;
		}
	}
	
	private void restoreListPos(ListView list) {
		if (list != null) {
			list.setSelectionFromTop(listPos, itemPos);
		}
	}
	
	private void requestStatistics(SolvelinEngine engine, String sortColumn, final ListView v) {
		Store.StoreCallback<String, List<PlayerSeason>> callback = new Store.StoreCallback<String, List<PlayerSeason>>() {

			@Override
			public void dataAvailable(String callId, List<PlayerSeason> players) {
				// The adapter is created once. Later callbacks reuse it with the newly delivered
				// list.
				if (adapter == null) {
					adapter = new IndividualStatsListAdapter(players, callId, mListener);
					// always show position for the overall statistics
					adapter.setShowPosition(true);	
				} else {
					adapter.populate(players, callId, mListener);
				}
				
				
				// The adapter is set again even when it is reused, and the saved position is
				// applied only after data is present, so the list has rows to scroll to.
				v.setAdapter(adapter);
				restoreListPos(v);
			}
								
		};
		
		// The rookie flag picks a different store query; in both cases the field name is passed as
		// the sort column.
		if (onlyRookies) {
			engine.getStore().getPlayerSeasonStatsForRookies(sortColumn, callback, Integer.MAX_VALUE);
		} else {
			engine.getStore().getPlayerSeasonStats(sortColumn, callback, Integer.MAX_VALUE);
		}
		v.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Photos load only once scrolling stops.
				boolean loadPlayerPhotos = scrollState == SCROLL_STATE_IDLE;
				adapter.setLoadPlayerPhotos(loadPlayerPhotos);
				if (loadPlayerPhotos) {
					// rebind visible rows that have not been filled yet
					for (int i = list.getFirstVisiblePosition(); i <= list.getLastVisiblePosition(); i++) {
						View row = list.getChildAt(i - list.getFirstVisiblePosition());
						// Only rows whose tag is still null are bound again, passing the existing
						// row as the view to reuse.
						if (row.getTag() == null) {
							list.getAdapter().getView(i, row, list);
						}
					}
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		TextView header = (TextView)getActivity().findViewById(R.id.header_text);
		header.setText(headerRes);

		View v = getView();
		SolvelinEngine engine = getSolvelinEngine();

		// Runs after onCreateView, so getView returns the inflated layout. The list field set here
		// is also read by onPause and the scroll listener.
		list = (ListView)v.findViewById(R.id.player_statistics_list);
		requestStatistics(engine, statsField, list);
	}

	private SolvelinEngine getSolvelinEngine() {
		return SolvelinEngine.getEngine();
	}
	
	@Override	
	public void onDestroyView() {
		super.onDestroyView();
		SolvelinEngine.getEngine().getNetworkManager().cancelPendingTasks();
	}		
}
