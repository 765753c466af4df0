/*
 * A plain record of one view transition and the ad action taken there. It is filled once through
 * the constructor and has no getters or setters.
 */
package com.solvelin.Solvelin.model;

/**
 * One view statistic as it is sent to the server: which view was entered, what was done there, and
 * when.
 */
public class ViewStatistics {

    /**
     * AppTest compares the server's view field with these constant names as text, so renaming a
     * constant changes what tests and the server see.
     */
    public enum ViewTransition {
        AppStart,
        AppBackground,
        NewsView,
        TeamDetailsNewsView,
        StatisticsView,
        StatisticsStandings,
        StatisticsPointsView,
        StatisticsScorersView,
        StatisticsGoaliesView,
        StatisticsPenaltyMinutesView,
        StatisticsPlusMinusView,
        StatisticsRookiesView,
        PlayerView,
        SettingsView,
        SettingsFavoriteTeamSelected
    }

    /**
     * NoAction marks a plain view change; AdShown and AdClicked mark an ad event on that view.
     */
    public enum Action {
        NoAction,
        AdShown,
        AdClicked
    }

    private String uuid;
    private ViewTransition view;
    private Action action;
    private String description;
    private long time;

    public ViewStatistics(String uuid, ViewTransition view, Action action, String description, long time) {
        this.uuid = uuid;
        this.view = view;
        this.action = action;
        this.description = description;
        this.time = time;
    }
}
