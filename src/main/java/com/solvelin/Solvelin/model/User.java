/*
 * Holds the signed-in user's profile and session token, and saves them to SharedPreferences as one
 * JSON string under the key "user". Both write and read use the mapper from NetworkRequest, so
 * they agree on field names. read returns null when nothing has been stored.
 */
package com.solvelin.Solvelin.model;

import android.content.SharedPreferences;

import com.google.gson.annotations.SerializedName;
import com.solvelin.Solvelin.engine.network.NetworkRequest;
import com.solvelin.Solvelin.util.StringUtil;

public class User {
    private static final String TAG = User.class.getName();
    private String token;
    private String name;
    private transient String password;
    private String hometown;
    private Sex sex = Sex.UNKNOWN;

    @SerializedName("yearOfBirth")
    private int yearOfBirth = -1;

    @SerializedName("isFacebook")
    private boolean isFacebook;

    /**
     * Long.MIN_VALUE stands for no favorite team being set.
     */
    @SerializedName("favoriteTeam")
    private long favoriteTeam = Long.MIN_VALUE;

    @SerializedName("tokenExpires")
    private long tokenExpires;


    public enum Sex {
        UNKNOWN(0), MALE(1), FEMALE(2);
        private int value;

        Sex(int value) {
            this.value = value;
        }
    }

    public boolean isFacebook() {
        return isFacebook;
    }

    public void setFacebook(boolean facebook) {
        isFacebook = facebook;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * clear() removes every key in this preferences file, not just "user", so passing null leaves
     * the file empty. commit() writes synchronously on the calling thread.
     */
    public static void write(SharedPreferences sharedPreferences, User user) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.clear();
        if (user != null) {
            // Serialized with the shared mapper so read() can restore it with the same field
            // names. The password is transient and is not stored.
            String data = NetworkRequest.getMapper().toJson(user);
            editor.putString("user", data);
        }
        editor.commit();
    }

    public static User read(SharedPreferences sharedPreferences) {
        // A missing key yields "", which the emptiness check turns into a null result instead of a
        // parse attempt.
        String data = sharedPreferences.getString("user", "");
        return !StringUtil.isEmpty(data) ? NetworkRequest.getMapper().fromJson(data, User.class) : null;
    }


    /**
     * Checks only that a token is present; tokenExpires is not consulted.
     */
    public boolean hasToken() {
        return token != null;
    }

    public void setTokenExpires(long tokenExpires) {
        this.tokenExpires = tokenExpires;
    }

    public long getTokenExpires() {
        return tokenExpires;
    }

    public long getFavoriteTeam() {
        return favoriteTeam;
    }

    public void setFavoriteTeam(long favoriteTeam) {
        this.favoriteTeam = favoriteTeam;
    }

    public void setHometown(String hometown) {
        this.hometown = hometown;
    }

    public String getHometown() {
        return hometown;
    }

    public void setSex(Sex sex) {
        this.sex = sex;
    }

    public Sex getSex() {
        return sex;
    }

    public int getYearOfBirth() {
        return yearOfBirth;
    }
}
