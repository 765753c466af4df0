/*
 * Shows a list of RSS news items for one team or, when no team feed is found, for a passed address
 * or the league feed, and mixes in ads. onCreateView resolves the feed address, shows a progress
 * dialog and asks the store for the news. The store callback then calls populateView, which builds
 * the adapter and, for a team, fetches ads and adds the matching ones. A click either passes an ad
 * to the host listener or opens the item's link. The host activity must implement
 * SolvelinEventListener, because onAttach casts it and later methods call it.
 */
package com.solvelin.Solvelin;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solvelin.Solvelin.engine.SolvelinEngine;
import com.solvelin.Solvelin.engine.Store;
import com.solvelin.Solvelin.listeners.SolvelinEventListener;
import com.solvelin.Solvelin.model.Ad;
import com.solvelin.Solvelin.model.League;
import com.solvelin.Solvelin.model.RSSItem;
import com.solvelin.Solvelin.model.Team;
import com.solvelin.Solvelin.model.ViewStatistics;
import com.solvelin.Solvelin.view.components.NewsAdapter;

import java.util.List;

public class NewsTabFragment extends SolvelinListFragment {
	
	private static final String TAG = NewsTabFragment.class.getName();
	/**
	 * Offsets list click positions by one when non-null, so a header row is not mapped to an
	 * adapter item.
	 */
	private View mHeaderView;
	private SolvelinEventListener mListener;
	private NewsAdapter mAdapter;	
	/**
	 * Feed address resolved in onCreateView; a team feed replaces any address passed in the
	 * arguments.
	 */
	private String url;
	private Team team;

	/**
	 * Called from the news callback with the fetched items, and builds a new adapter on every
	 * call. With a team, ads are requested from the store and filtered in the callback. Without a
	 * team, the host is told about the generic news ad type instead.
	 */
	void populateView(final ListView v, List<RSSItem> rssList) {
		mAdapter = new NewsAdapter(v.getContext(), R.layout.news_row, rssList, mListener, ViewStatistics.ViewTransition.NewsView);
		if (team != null) {
			getMainActivity().setInternalAdVisibility(View.VISIBLE);
			Store.StoreCallback<Object, List<Ad>> callback = new Store.StoreCallback<Object, List<Ad>>() {
				@Override
				public void dataAvailable(Object callId, List<Ad> value) {
					for (Ad a : value) {
						Ad.Type typeObj = a.getTypeObj();
						// An ad is kept only if it has the team_news type and exactly three
						// qualifiers, and its middle qualifier equals the team id as text. For
						// team id 42, qualifiers {a, "42", b} match and {"42", a, b} do not.
						if (typeObj.getType() == Ad.Type.Types.team_news && typeObj.getQualifiers().length == 3 && typeObj.getQualifiers()[1].equals(String.valueOf(team.getId()))) {
							mAdapter.addAdvertisement(a);
						}
					}
					// The list may already hold this adapter, so the adapter is told to refresh
					// its rows with the added ads.
					mAdapter.notifyDataSetChanged();
				}				
			};
			SolvelinEngine.getEngine().getStore().getAds(callback);
		} else {
			getMainActivity().setInternalAdVisibility(View.VISIBLE);
			mListener.adTypeChanged(Ad.Type.fromString("news"), ViewStatistics.ViewTransition.NewsView, "News");
		}

		v.setAdapter(mAdapter);
	}
	
	/**
	 * Only the team id goes into the arguments. onCreateView looks the team up again by id, and
	 * falls back to other feeds if the store lacks it.
	 */
	static NewsTabFragment createInstance(Team team) {
		NewsTabFragment f = new NewsTabFragment();

	    Bundle b = new Bundle();
	    b.putLong("team", team.getId());
	    f.setArguments(b);		
		
		return f;
	}
	
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Fails at attach time with a descriptive message when the host does not implement the
            // listener that the rest of the fragment calls.
            mListener = (SolvelinEventListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement SolvelinEventListener");
        }
    }	

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		TextView header = (TextView)getActivity().findViewById(R.id.header_text);
		header.setText(R.string.fragment_header_news);

		final ViewGroup v = (ViewGroup) inflater.inflate(R.layout.fragment_news, container, false);
		
		Bundle arguments = getArguments();
		if (arguments != null) {
			url = arguments.getString("url");
			// Bundle.getLong returns 0 for a missing key, so 0 is treated as no team.
			long teamId = arguments.getLong("team");
			if (teamId != 0) {
				team = SolvelinEngine.getEngine().getStore().getTeam(teamId);
				if (team != null) {
					url = team.getRssFeed();
					ImageView iv = (ImageView)v.findViewById(R.id.team_logo);
					team.assignLogo(iv);
				}
			}
		}

		if (url == null) {
			// fall back to the league feed
			League league = SolvelinEngine.getEngine().getStore().getLeague();
			if (league != null) {
				url = league.getRssFeed();
			}
			
		}
		// With no team, argument or league feed, no request is made and the list stays empty.
		if (url != null) {
			// The dialog is indeterminate and not cancelable, so it stays up until one of the two
			// callbacks below dismisses it.
			final ProgressDialog progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.loading_news), true, false);
			SolvelinEngine.getEngine().getStore().getNews(url, new Store.StoreCallback<String, List<RSSItem>>() {
				@Override
				public void dataAvailable(String callId, List<RSSItem> value) {
					ListView list = (ListView)v.findViewById(android.R.id.list);
					populateView(list, value);
					progressDialog.dismiss();
				}
				@Override
				public void noData(String callId) {
					progressDialog.dismiss();
				}																
			});
		}
		
		return v;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		getMainActivity().setInternalAdVisibility(View.VISIBLE);
		// Sent on every resume, so the host's ad state follows this tab each time the user comes
		// back to it.
		mListener.adTypeChanged(Ad.Type.fromString("news"), ViewStatistics.ViewTransition.NewsView, "News");		
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		SolvelinEngine.getEngine().getNetworkManager().cancelPendingTasks();
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// Subtracts the header row when there is one; with a header, click position 3 maps to
		// adapter item 2.
		RSSItem rssItem = mAdapter.getItem(position - (mHeaderView != null ? 1 : 0));
		if (rssItem instanceof NewsAdapter.AdRSSItem) {
			ViewStatistics.ViewTransition transition = getViewTransition();
			mListener.onAdClicked(((NewsAdapter.AdRSSItem)rssItem).getAd(), transition);
		} else {		
			// A non-ad item opens its link in whatever activity handles ACTION_VIEW for that URI.
			Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(rssItem.getLink()));
			getMainActivity().startActivity(intent);
		}
	}
	
	/**
	 * Ad clicks are reported as team news when a team was resolved, and as general news otherwise.
	 */
	private ViewStatistics.ViewTransition getViewTransition() {
		return team == null ? ViewStatistics.ViewTransition.NewsView : ViewStatistics.ViewTransition.TeamDetailsNewsView;
	}	
}
