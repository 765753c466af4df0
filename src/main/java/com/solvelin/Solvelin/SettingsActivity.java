/*
 * Shows the signed-in user's name, a logout button and a grid of the season's teams from which the
 * user picks a favorite team. Logout hands MainActivity.LOGOUT_RESULT back to the caller and
 * closes the screen. The grid is filled asynchronously once the store delivers the team seasons.
 * The adapter then tracks the favorite team id, which tap and selection events update on both the
 * User and the adapter. Each favorite change is sent as a view statistic, and every resume reports
 * a settings view.
 */
package com.solvelin.Solvelin;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvelin.Solvelin.engine.SolvelinEngine;
import com.solvelin.Solvelin.engine.Store;
import com.solvelin.Solvelin.model.LeagueSeason;
import com.solvelin.Solvelin.model.Team;
import com.solvelin.Solvelin.model.TeamSeason;
import com.solvelin.Solvelin.model.User;
import com.solvelin.Solvelin.model.ViewStatistics;

import java.util.List;
import java.util.Locale;

public class SettingsActivity extends SolvelinActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);
		Button logout = (Button) findViewById(R.id.logout_button);
		logout.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				// The result code is the only logout signal here: this screen does not clear the
				// engine's user itself.
				SettingsActivity.this.setResult(MainActivity.LOGOUT_RESULT);
				SettingsActivity.this.finish();
			}
		});
		final GridView teamsGrid = (GridView) findViewById(R.id.team_selector_grid);
		final TextView username = (TextView) findViewById(R.id.username);
		// The user may be null. Then the name stays unset, and each favorite handler below
		// re-reads the user and does nothing when it is null.
		final User user = SolvelinEngine.getEngine().getUser();
		if (user != null) {
			username.setText(user.getName());
		}
		Store store = SolvelinEngine.getEngine().getStore();
		store.getTeamsSeasons(new Store.StoreCallback<LeagueSeason, List<TeamSeason>>() {

			@Override
			public void dataAvailable(LeagueSeason key, List<TeamSeason> value) {
				// The adapter exists only once the team list arrives, so the grid stays empty
				// until the store answers.
				final TeamAdapter adapter = new TeamAdapter(teamsGrid, SettingsActivity.this, value);
				teamsGrid.setAdapter(adapter);
				if (user!= null) {
					adapter.setFavorite(user.getFavoriteTeam());
				}
				teamsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
						// Reads the user at tap time rather than reusing the one captured in
						// onCreate.
						User user = SolvelinEngine.getEngine().getUser();
						if (user != null) {
							long newFav = ((TeamSeason)adapter.getItem(position)).getTeamId();
							// tapping the current favorite clears it
							if (adapter.getFavorite() == newFav) {
								// Long.MIN_VALUE serves as the "no favorite" value. For example,
								// with favorite 7, tapping team 7 stores MIN_VALUE, so no logo's
								// id matches and none is shown selected.
								newFav = Long.MIN_VALUE;
							}
							user.setFavoriteTeam(newFav);
							adapter.setFavorite(newFav);
							// Invalidating makes the grid call getView again, so every logo's
							// selected state is recomputed against the new favorite.
							adapter.notifyDataSetInvalidated();
							// Hands the changed user back to the engine. The selection listener
							// below only updates the user object and the adapter, and does not
							// call this.
							SolvelinEngine.getEngine().setUser(user);
							sendFavoriteSelectedStat(newFav);
						}
					}
				});
				// Selection events set the favorite without the toggle-off rule, without redrawing
				// the grid and without calling setUser.
				teamsGrid.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						User user = SolvelinEngine.getEngine().getUser();
						if (user != null) {
							long newFav = ((TeamSeason)adapter.getItem(position)).getTeamId();
							user.setFavoriteTeam(newFav);
							adapter.setFavorite(newFav);
							sendFavoriteSelectedStat(newFav);
						}
					}
	
					@Override
					public void onNothingSelected(AdapterView<?> parent) {
						// Losing the selection clears the favorite to Long.MIN_VALUE on both the
						// user and the adapter.
						User user = SolvelinEngine.getEngine().getUser();
						if (user != null) {
							user.setFavoriteTeam(Long.MIN_VALUE);
							adapter.setFavorite(Long.MIN_VALUE);
						}
						
					}
					
				});
			}
		});
	}

	/**
	 * Builds a US-locale description of uuid, team id and time in seconds with two decimals. For
	 * example, team 7 at 1500 ms gives "<uuid> 7 1.50", and a cleared favorite is sent as
	 * Long.MIN_VALUE.
	 */
	private void sendFavoriteSelectedStat(long teamId) {
		String desc = String.format(Locale.US, "%s %d %.2f",
				SolvelinEngine.getEngine().getUuid(),
				teamId,
				SolvelinEngine.currentTimeMillis() / 1000.0
			);
        SolvelinEngine.getEngine().sendViewStatistics(
        		ViewStatistics.ViewTransition.SettingsFavoriteTeamSelected,
    			ViewStatistics.Action.NoAction,
        		desc
    		);
	}

	@Override
	protected void onResume() {
		super.onResume();
        // Runs on every resume, so coming back to this screen counts as another settings view.
        SolvelinEngine.getEngine().sendViewStatistics(
        		ViewStatistics.ViewTransition.SettingsView,
    			ViewStatistics.Action.NoAction,
    			null
    			);
	}
	

	/**
	 * Array adapter that draws each team season as its team's logo, marked selected when the team
	 * id equals favorite.
	 */
	private class TeamAdapter extends ArrayAdapter<TeamSeason> {
		
		/**
		 * Team id compared against each row in getView; Long.MIN_VALUE means no favorite.
		 */
		private long favorite;
		private LayoutInflater mInflater;
		private GridView grid;
		
		public TeamAdapter(GridView grid, Context context, List<TeamSeason> teams) {
			// Passes resource id 0 because getView inflates its own layout, then adds the teams
			// one by one.
			super(context, 0);
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.grid = grid;
			for(TeamSeason team : teams) {
				add(team);
			}
		}

	    @Override
	    public View getView (int position, View convertView, ViewGroup parent) {
	    	View newView = convertView;
	    	TeamSeason teamSeason = getItem(position);
	    	// The team is looked up in the store for each row. When the store lacks it, the view
	    	// is returned without its logo being set.
	    	Team team = SolvelinEngine.getEngine().getStore().getTeam(teamSeason.getTeamId());
	    	
	    	if (newView == null) { // inflate to appropriate view
	    		newView = mInflater.inflate(R.layout.favorite_team_item, parent, false);
	    	}
	    	if (team != null) {
	    		ImageView logo = (ImageView) newView.findViewById(R.id.team_logo);
    			logo.setBackgroundDrawable(getResources().getDrawable(R.drawable.favorite_team_selector));
    			// The selected state drives the selector background, so only the favorite team's
    			// logo is highlighted.
    			logo.setSelected(favorite == team.getId());
	    		team.assignLogo(logo);
	    	}
	    	return newView;
	    }
	    
	    public void setFavorite(long favorite) {
	    	this.favorite = favorite;
	    }
	    
	    public long getFavorite() {
	    	return this.favorite;
	    }
	}

}
