package com.solvelin.Solvelin.model;

/**
 * A row that the server sends again when it changes; the newest updated_at is the next "since".
 */
public interface Updateable {

    long getUpdatedAt();
}
