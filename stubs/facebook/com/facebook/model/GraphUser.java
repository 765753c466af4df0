/*
 * Stand-in for the Facebook SDK 3 Graph API user (see com.facebook.Session).
 */
package com.facebook.model;

public interface GraphUser {

    String getUsername();
}
