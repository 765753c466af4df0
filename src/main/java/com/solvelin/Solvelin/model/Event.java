/*
 * A row of the event table, keyed by the server's id, that carries only a text description.
 */
package com.solvelin.Solvelin.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Something that happened in a game.
 */
@DatabaseTable(tableName = "event")
public class Event {

    @DatabaseField(columnName = "id", id = true)
    private long id;

    @DatabaseField(columnName = "description")
    private String description;
}
