package com.solvelin.Solvelin.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * When one kind of data was last brought up to date.
 */
@DatabaseTable(tableName = "data_timestamp")
public class DataTimestamp {

    @DatabaseField(columnName = "id", id = true)
    private long id;

    @DatabaseField(columnName = "updated_at")
    private long updatedAt;
}
