/*
 * Callbacks the screens make to their hosting activity: ad type changes with their view statistic,
 * ad clicks, and player or league statistics selections; MainActivity implements them.
 */
package com.solvelin.Solvelin.listeners;

import com.solvelin.Solvelin.model.Ad;
import com.solvelin.Solvelin.model.PlayerSeason;
import com.solvelin.Solvelin.model.ViewStatistics;

/**
 * What the screens tell the activity that hosts them.
 */
public interface SolvelinEventListener {

	void adTypeChanged(Ad.Type type, ViewStatistics.ViewTransition transition, String text);

	void onAdClicked(Ad ad, ViewStatistics.ViewTransition transition);

	void onPlayerSelected(PlayerSeason playerSeason);

	void onLeagueStatsSelected(String field, int headerRes, boolean onlyRookies);
}
