package com.solvelin.Solvelin.engine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.facebook.Session;
import com.solvelin.Solvelin.R;
import com.solvelin.Solvelin.model.User;
import com.solvelin.Solvelin.model.ViewStatistics;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The app's one engine: its Store, network, signed-in user and settings. SolvelinApplication
 * creates it.
 */
public class SolvelinEngine {

	private static SolvelinEngine engine;

	private final Context context;
	private final SharedPreferences preferences;
	/**
	 * A file of its own, as User.write clears every key of the file it writes.
	 */
	private final SharedPreferences userPreferences;
	private final NetworkManager networkManager = new NetworkManager();
	private final Store store;
	private User user;
	private Session session;
	private boolean firstStart;

	private SolvelinEngine(Context context) {
		this.context = context;
		this.preferences = context.getSharedPreferences("solvelin", Context.MODE_PRIVATE);
		this.userPreferences = context.getSharedPreferences("solvelin_user", Context.MODE_PRIVATE);
		this.user = User.read(userPreferences);
		this.store = new Store(context, networkManager);
	}

	public static void create(Context context) {
		engine = new SolvelinEngine(context);
	}

	public static SolvelinEngine getEngine() {
		return engine;
	}

	public static long currentTimeMillis() {
		return System.currentTimeMillis();
	}

	public Store getStore() {
		return store;
	}

	public NetworkManager getNetworkManager() {
		return networkManager;
	}

	public User getUser() {
		return user;
	}

	/**
	 * Stores the user, or forgets it with null. A user with a token has approved the terms.
	 */
	public void setUser(User user) {
		this.user = user;
		User.write(userPreferences, user);
		if (user != null && user.hasToken()) {
			preferences.edit().putBoolean("terms_approved", true).commit();
		}
	}

	public boolean isTermsApproved() {
		return preferences.getBoolean("terms_approved", false);
	}

	/**
	 * This installation's id, made at its first use.
	 */
	public String getUuid() {
		String uuid = preferences.getString("uuid", null);
		if (uuid == null) {
			uuid = UUID.randomUUID().toString();
			preferences.edit().putString("uuid", uuid).commit();
		}
		return uuid;
	}

	public Session getSession() {
		return session;
	}

	public void setSession(Session session) {
		this.session = session;
	}

	public String getSolvelinTermsUrl() {
		return context.getString(R.string.solvelin_terms_url);
	}

	/**
	 * Set when the Database has dropped its tables and starts empty.
	 */
	public void setFirstStart(boolean firstStart) {
		this.firstStart = firstStart;
	}

	public void sendViewStatistics(ViewStatistics.ViewTransition transition, ViewStatistics.Action action, String description) {
		store.send("view_statistics", new ViewStatistics(getUuid(), transition, action, description, currentTimeMillis()));
	}

	public void sendFavoriteTeam() {
		Map<String, Object> favorite = new HashMap<String, Object>();
		favorite.put("uuid", getUuid());
		favorite.put("team_id", user.getFavoriteTeam());
		store.send("favorite_team", favorite);
	}

	public void startActivity(Intent intent, Activity from, Class<? extends Activity> to) {
		from.startActivity(intent.setClass(from, to));
	}

	public void startActivityForResult(Intent intent, int requestCode, Activity from, Class<? extends Activity> to) {
		from.startActivityForResult(intent.setClass(from, to), requestCode);
	}
}
