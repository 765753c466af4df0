/*
 * Inflates a standings layout and, on each populate call, sorts the given team list in place and
 * rebuilds one row per team inside the standings container. Detailed mode orders teams by rank,
 * shows the logo and the won, tied, lost, goals, lp and points-per-game columns, and puts a
 * divider before every row. Compact mode orders teams by predicted points with tiebreakers and
 * colours rows whose predicted figures differ from the actual ones; it puts dividers only before
 * rows 6 and 10. setDetailedMode must be called before populateViewWithTeamStatistics for the mode
 * to take effect.
 */
package com.solvelin.Solvelin.view.components;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvelin.Solvelin.R;
import com.solvelin.Solvelin.engine.SolvelinEngine;
import com.solvelin.Solvelin.model.Team;
import com.solvelin.Solvelin.model.TeamSeason;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class StandingsComponent extends LinearLayout {
	/**
	 * Zero-based row indices before which compact mode inserts a divider.
	 */
	private List<Integer> separatorIndices;
	private boolean detailedMode;
	
	public StandingsComponent(Context context) {
		super(context);
		separatorIndices = new ArrayList<Integer>();
		init();
	}
	
	public StandingsComponent(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		separatorIndices = new ArrayList<Integer>();
		init();
	}	
	
	private void init() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.standings_layout, this);
		
		// With zero-based indices, dividers fall after the sixth and the tenth team.
		separatorIndices.add(6);
		separatorIndices.add(10);
	}

	/**
	 * Sorts the caller's list in place, so the caller sees the new order afterwards. view must
	 * contain standings_container.
	 */
	public void populateViewWithTeamStatistics(View view, List<TeamSeason> teams) {
		// Sort and show all
		if (detailedMode) {
			Collections.sort(teams, new Comparator<TeamSeason>() {
				@Override
				public int compare(TeamSeason lhs, TeamSeason rhs) {
					// Ascending rank, so rank 1 comes first.
					return lhs.getRank() < rhs.getRank() ? -1 : (lhs.getRank() > rhs.getRank() ? 1 : 0);
				}
			});
		} else {
			Collections.sort(teams, new Comparator<TeamSeason>() {
				@Override
				public int compare(TeamSeason lhs, TeamSeason rhs) {
					// Orders teams by predicted points descending, then predicted wins descending,
					// then predicted goal difference descending, then predicted goals for
					// descending, and finally rank ascending. For example, two teams on 30 points
					// and 9 wins with goals 40-30 (+10) and 45-37 (+8) are ordered with the +10
					// team first.
					return lhs.getPredictedPoints() > rhs.getPredictedPoints() ? -1 : 
						  (lhs.getPredictedPoints() < rhs.getPredictedPoints() ? 1
							: (lhs.getPredictedGamesWon() > rhs.getPredictedGamesWon() ? -1
							  : (lhs.getPredictedGamesWon() < rhs.getPredictedGamesWon() ? 1
							    : (lhs.getPredictedGoalsFor() - lhs.getPredictedGoalsAgainst() > rhs.getPredictedGoalsFor() - rhs.getPredictedGoalsAgainst() ? -1
								  : (lhs.getPredictedGoalsFor() - lhs.getPredictedGoalsAgainst() < rhs.getPredictedGoalsFor() - rhs.getPredictedGoalsAgainst() ? 1
									: (lhs.getPredictedGoalsFor() > rhs.getPredictedGoalsFor() ? -1
									  : (lhs.getPredictedGoalsFor() < rhs.getPredictedGoalsFor() ? 1
									    : (int) (lhs.getRank() - rhs.getRank()))))))));						   
				}
			});
		}

		LinearLayout container = (LinearLayout) view.findViewById(R.id.standings_container);
		// Clearing first lets repeated calls rebuild the table instead of appending to it.
		container.removeAllViews();
		
		LayoutInflater inflater = (LayoutInflater) view.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		for (int i = 0; i < teams.size(); i++) {
			TeamSeason t = teams.get(i);
			// The Team is only used for the logo in detailed mode.
			Team team = SolvelinEngine.getEngine().getStore().getTeam(t.getTeamId());
			
			// The row is inflated with a null parent, so the layout parameters on its XML root are
			// not applied.
			View child = inflater.inflate(R.layout.team_standings_row, null);
			TextView teamPos = (TextView) child.findViewById(R.id.standings_team_pos);
			TextView teamName = (TextView) child.findViewById(R.id.standings_team_name);
			TextView teamScore = (TextView) child.findViewById(R.id.standings_team_points);
			TextView teamGames = (TextView) child.findViewById(R.id.standings_team_games);
			
			TextView teamWins = (TextView) child.findViewById(R.id.standings_team_won);
			TextView teamTies = (TextView) child.findViewById(R.id.standings_team_tied);
			TextView teamLosses = (TextView) child.findViewById(R.id.standings_team_lost);
			TextView teamGoalsMade = (TextView) child.findViewById(R.id.standings_team_goals_for);
			TextView teamGoalsTaken = (TextView) child.findViewById(R.id.standings_team_goals_against);
			TextView teamLp = (TextView) child.findViewById(R.id.standings_team_lp);
			TextView teamPpg = (TextView) child.findViewById(R.id.standings_team_points_per_game);
			
			ImageView logo = (ImageView) child.findViewById(R.id.standings_team_logo);
			
			if (detailedMode) {
				team.assignSmallLogo(logo);
				
				teamWins.setText(String.valueOf(t.getGamesWon()));
				teamTies.setText(String.valueOf(t.getGamesTied()));
				teamLosses.setText(String.valueOf(t.getGamesLost()));
				teamGoalsMade.setText(String.valueOf(t.getGoalsFor()));
				teamGoalsTaken.setText(String.valueOf(t.getGoalsAgainst()));
				// The lp column is overtime wins plus penalty-shot wins, e.g. 2 + 1 shows "3".
				teamLp.setText(String.valueOf(t.getOverTimeWon() + t.getPenaltyShotsWon()));
				// Shows at most two decimals and drops trailing zeros: 1.5 gives "1.5", 2.0 gives
				// "2" and 1.666 gives "1.67".
				teamPpg.setText(new DecimalFormat("#.##").format(t.getPointsPerGame()));
			}
			// Visibility is set on every row, so compact mode hides these columns even though
			// their text is never filled.
			int show = detailedMode ? View.VISIBLE : View.GONE;
			logo.setVisibility(show);
			teamWins.setVisibility(show);
			teamTies.setVisibility(show);
			teamLosses.setVisibility(show);
			teamGoalsMade.setVisibility(show);
			teamGoalsTaken.setVisibility(show);
			teamLp.setVisibility(show);
			teamPpg.setVisibility(show);
			
			teamPos.setText(String.valueOf(t.getRank()));
			teamName.setText(t.getName());
			teamGames.setText(String.valueOf(t.getGamesPlayed()));
			teamScore.setText(String.valueOf(t.getPoints()));
						
			// The team has predicted games not yet played, so the row turns red and shows the
			// predicted games and points instead of the actual ones.
			boolean hasPredictedGame = t.getGamesPlayed() < t.getPredictedGamesPlayed();
			if (!detailedMode && hasPredictedGame) {
				teamPos.setTextColor(Color.RED);
				teamName.setTextColor(Color.RED);
				teamGames.setTextColor(Color.RED);
				teamScore.setTextColor(Color.RED);	
				
				teamGames.setText(String.valueOf(t.getPredictedGamesPlayed()));
				teamScore.setText(String.valueOf(t.getPredictedPoints()));	
			}
			
			// True when the predicted won, lost or tied counts differ from the actual counts, e.g.
			// 5 predicted wins against 4 actual.
			boolean resultChanged = !(t.getGamesWon() == t.getPredictedGamesWon() && t.getGamesLost() == t.getPredictedGamesLost() && t.getGamesTied() == t.getPredictedGamesTied());
			// Excluding hasPredictedGame keeps green and red apart, so a row is never coloured
			// both ways.
			if (!detailedMode && !hasPredictedGame && resultChanged) {
				teamPos.setTextColor(Color.GREEN);
				teamName.setTextColor(Color.GREEN);
				teamGames.setTextColor(Color.GREEN);
				teamScore.setTextColor(Color.GREEN);	
				
				teamGames.setText(String.valueOf(t.getPredictedGamesPlayed()));
				teamScore.setText(String.valueOf(t.getPredictedPoints()));	
				
			}
			
			
			// In detailed mode every row, including the first, gets a divider above it.
			if (separatorIndices.contains(i) || detailedMode) {
				addSeparator(container);
			}
			container.addView(child);
		}
	}

	/**
	 * The divider spans the full width, and FIT_XY stretches the drawable to fill it.
	 */
	private void addSeparator(LinearLayout container) {
		ImageView imageView = new ImageView(container.getContext());
		imageView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		imageView.setImageResource(R.drawable.divider_long);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		container.addView(imageView);
	}
	
	/**
	 * Only read inside populateViewWithTeamStatistics, so the change shows from the next populate
	 * call on.
	 */
	public void setDetailedMode(boolean detailedMode) {
		this.detailedMode = detailedMode;
	}

}
