/*
 * A user's predicted home and visitor score for one game, stored locally in the game_prediction
 * table.
 */
package com.solvelin.Solvelin.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A user's predicted score for one game.
 */
@DatabaseTable(tableName = "game_prediction")
public class GamePrediction {

    /**
     * generatedId makes the database assign this key on insert, so a new prediction needs no id of
     * its own.
     */
    @DatabaseField(columnName = "id", generatedId = true)
    private long id;

    @DatabaseField(columnName = "ext_game_id")
    private long extGameId;

    @DatabaseField(columnName = "uid")
    private String uid;

    @DatabaseField(columnName = "predicted_score_home")
    private int predictedScoreHome;

    @DatabaseField(columnName = "predicted_score_visitor")
    private int predictedScoreVisitor;
}
