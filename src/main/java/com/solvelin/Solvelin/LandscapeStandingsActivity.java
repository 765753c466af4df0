/*
 * Shows the league standings in landscape. On creation it asks the engine's store for every team's
 * season rows and fills the standings component in detailed mode when they arrive. Each resume
 * reports a standings view to the engine's statistics.
 */
package com.solvelin.Solvelin;

import android.os.Bundle;

import com.solvelin.Solvelin.engine.SolvelinEngine;
import com.solvelin.Solvelin.engine.Store;
import com.solvelin.Solvelin.model.LeagueSeason;
import com.solvelin.Solvelin.model.TeamSeason;
import com.solvelin.Solvelin.model.ViewStatistics;
import com.solvelin.Solvelin.view.components.StandingsComponent;

import java.util.List;

public class LandscapeStandingsActivity extends SolvelinActivity
{

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		this.setContentView( R.layout.landscape_standings );
		final StandingsComponent view = (StandingsComponent)this.findViewById( R.id.standings_component );

		SolvelinEngine.getEngine().getStore().getTeamsSeasons( new Store.StoreCallback<LeagueSeason, List<TeamSeason>>()
		{

			@Override
			public void dataAvailable( LeagueSeason id, List<TeamSeason> value )
			{
				// Detailed mode is switched on before the rows are filled, so the component builds
				// its rows with the detailed layout.
				view.setDetailedMode( true );
				view.populateViewWithTeamStatistics( view, value );
			}
		} );
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		SolvelinEngine.getEngine().sendViewStatistics( ViewStatistics.ViewTransition.StatisticsStandings, ViewStatistics.Action.NoAction, null );
	}
}
