/*
 * Each asynchronous call wraps its work in a Task on the NetworkManager's pool of four threads. A
 * Task turns any failure into null, then posts to the main thread, where null or an empty list
 * becomes noData. League calls first run update, which asks the server for rows changed since the
 * newest stored updated_at of each kind and saves them to the Database, no more often than
 * UPDATE_INTERVAL. The getters that return directly read the Database on the caller's thread.
 */
package com.solvelin.Solvelin.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.Xml;

import com.solvelin.Solvelin.R;
import com.solvelin.Solvelin.engine.network.NetworkRequest;
import com.solvelin.Solvelin.model.Ad;
import com.solvelin.Solvelin.model.Client;
import com.solvelin.Solvelin.model.League;
import com.solvelin.Solvelin.model.LeagueSeason;
import com.solvelin.Solvelin.model.LoginResponse;
import com.solvelin.Solvelin.model.Player;
import com.solvelin.Solvelin.model.PlayerSeason;
import com.solvelin.Solvelin.model.RSSItem;
import com.solvelin.Solvelin.model.RegisterResponse;
import com.solvelin.Solvelin.model.RegisterResponseFailed;
import com.solvelin.Solvelin.model.RegisterResponseSuccess;
import com.solvelin.Solvelin.model.Team;
import com.solvelin.Solvelin.model.TeamSeason;
import com.solvelin.Solvelin.model.Updateable;
import com.solvelin.Solvelin.model.User;

import org.xmlpull.v1.XmlPullParser;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's data: accounts and news from the server, league data from the Database, which is first
 * brought up to date from the server. Each call runs on the NetworkManager and answers on the main
 * thread; the lookups that return at once read the Database alone.
 */
public class Store {

	private static final String TAG = Store.class.getName();

	/**
	 * The Database is brought up to date from the server at most this often.
	 */
	private static final long UPDATE_INTERVAL = 5 * 60 * 1000;

	/**
	 * The default for every request here; getImage alone takes its own timeout.
	 */
	private static final int TIMEOUT_SECONDS = 30;

	/**
	 * dataAvailable gets the value; noData is called instead when there is none.
	 */
	public abstract static class StoreCallback<K, V> {

		public abstract void dataAvailable(K key, V value);

		/**
		 * Empty by default, so a caller that does not override it ignores a missing value.
		 */
		public void noData(K key) {
		}
	}

	/**
	 * Loads one value off the main thread and answers the callback with it; a failure is no data.
	 */
	private abstract class Task<K, V> implements Runnable {

		/**
		 * Not final: getTeamsSeasons sets it inside load, and the callback receives whatever it
		 * holds after load returns.
		 */
		K key;
		private final StoreCallback<K, V> callback;

		Task(K key, StoreCallback<K, V> callback) {
			this.key = key;
			this.callback = callback;
		}

		abstract V load() throws Exception;

		public void run() {
			V value = null;
			try {
				// Any exception, from the network, parsing or the Database, ends as a logged
				// warning and no data.
				value = load();
			} catch (Exception e) {
				Log.w(TAG, "no data", e);
			}
			final V result = value;
			// Posting to the main looper lets callbacks touch views directly.
			mainHandler.post(new Runnable() {
				public void run() {
					// An empty list counts as no data; for example, a feed without items calls
					// noData, not dataAvailable.
					if (result == null || (result instanceof List && ((List<?>) result).isEmpty())) {
						callback.noData(key);
					} else {
						callback.dataAvailable(key, result);
					}
				}
			});
		}
	}

	private final Context context;
	private final NetworkManager networkManager;
	private final Database database;
	private final String serverUrl;
	/**
	 * Bound to the main looper explicitly, whichever thread builds the Store.
	 */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Starts at 0, so the first update always runs; written only inside the synchronized update.
	 */
	private long lastUpdate;

	Store(Context context, NetworkManager networkManager) {
		this.context = context;
		this.networkManager = networkManager;
		this.database = new Database(context);
		this.serverUrl = context.getString(R.string.server_url);
	}

	/**
	 * The client status, asked at the start; the Database is brought up to date after it, so that
	 * the first screens find their league and teams.
	 */
	public void getClient(StoreCallback<Object, Client> callback) {
		// The installed versionCode is sent as the version query parameter.
		networkManager.execute(new Task<Object, Client>(null, callback) {
			Client load() throws Exception {
				int version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
				return new NetworkRequest(serverUrl + "client?version=" + version, null, TIMEOUT_SECONDS).execute(Client.class);
			}
		});
		// Queued right after the client request; with four pool threads the two can run side by
		// side, so the client answer may arrive before the update ends.
		networkManager.execute(new Runnable() {
			public void run() {
				update();
			}
		});
	}

	/**
	 * An accepted registration answers RegisterResponseSuccess, a refused one RegisterResponseFailed.
	 */
	public void register(final User user, StoreCallback<User, RegisterResponse> callback) {
		networkManager.execute(new Task<User, RegisterResponse>(user, callback) {
			RegisterResponse load() throws IOException {
				NetworkRequest request = new NetworkRequest(serverUrl + "users", account(user.getName(), user.getPassword()), TIMEOUT_SECONDS);
				String answer = new String(request.execute(), "UTF-8");
				// Example: status 201 parses the body as RegisterResponseSuccess, 422 as
				// RegisterResponseFailed; NetworkRequest returns the error body for statuses of
				// 400 and above.
				return NetworkRequest.getMapper().fromJson(answer,
						request.getStatus() < 400 ? RegisterResponseSuccess.class : RegisterResponseFailed.class);
			}
		});
	}

	public void login(final User user, StoreCallback<User, LoginResponse> callback) {
		networkManager.execute(new Task<User, LoginResponse>(user, callback) {
			LoginResponse load() throws IOException {
				return new NetworkRequest(serverUrl + "login", account(user.getName(), user.getPassword()), TIMEOUT_SECONDS).execute(LoginResponse.class);
			}
		});
	}

	public void resetPassword(final String email, StoreCallback<String, LoginResponse> callback) {
		networkManager.execute(new Task<String, LoginResponse>(email, callback) {
			LoginResponse load() throws IOException {
				// The password is null here; Gson, built without serializeNulls, leaves null
				// fields out, so only the email is sent.
				return new NetworkRequest(serverUrl + "password_reset", account(email, null), TIMEOUT_SECONDS).execute(LoginResponse.class);
			}
		});
	}

	/**
	 * Serialised by Gson as a JSON object with "email" and "password" keys.
	 */
	private static Map<String, String> account(String email, String password) {
		Map<String, String> account = new HashMap<String, String>();
		account.put("email", email);
		account.put("password", password);
		return account;
	}

	/**
	 * The items of the RSS feed at url.
	 */
	public void getNews(final String url, StoreCallback<String, List<RSSItem>> callback) {
		networkManager.execute(new Task<String, List<RSSItem>>(url, callback) {
			List<RSSItem> load() throws Exception {
				XmlPullParser parser = Xml.newPullParser();
				// A null encoding lets the pull parser detect it from the XML itself.
				parser.setInput(new ByteArrayInputStream(new NetworkRequest(url, null, TIMEOUT_SECONDS).execute()), null);
				List<RSSItem> items = new ArrayList<RSSItem>();
				RSSItem item = null;
				for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
					String name = parser.getName();
					if (event == XmlPullParser.START_TAG && "item".equals(name)) {
						item = new RSSItem();
					} else if (event == XmlPullParser.START_TAG && item != null && "title".equals(name)) {
						// nextText leaves the parser on the element's END_TAG, so the loop's
						// next() moves past it.
						item.setTitle(parser.nextText());
					} else if (event == XmlPullParser.START_TAG && item != null && "description".equals(name)) {
						item.setDescription(parser.nextText());
					} else if (event == XmlPullParser.START_TAG && item != null && "link".equals(name)) {
						item.setLink(parser.nextText());
					} else if (event == XmlPullParser.END_TAG && "item".equals(name)) {
						items.add(item);
						item = null;
					}
				}
				return items;
			}
		});
	}

	public void getAds(StoreCallback<Object, List<Ad>> callback) {
		networkManager.execute(new Task<Object, List<Ad>>(null, callback) {
			List<Ad> load() throws IOException {
				// Arrays.asList gives a fixed-size view of the array; it is copied into an
				// ArrayList.
				return new ArrayList<Ad>(Arrays.asList(new NetworkRequest(serverUrl + "ads", null, TIMEOUT_SECONDS).execute(Ad[].class)));
			}
		});
	}

	public void getImage(final String url, StoreCallback<String, Bitmap> callback, final int timeoutSeconds) {
		networkManager.execute(new Task<String, Bitmap>(url, callback) {
			// Bytes that do not decode, such as an error page, give null and so noData.
			Bitmap load() throws IOException {
				return image(url, timeoutSeconds);
			}
		});
	}

	/**
	 * The player's photo, scaled to width x height when both are above 0.
	 */
	public void getPlayerPhoto(final PlayerSeason playerSeason, StoreCallback<PlayerSeason, Bitmap> callback, final int width, final int height) {
		networkManager.execute(new Task<PlayerSeason, Bitmap>(playerSeason, callback) {
			Bitmap load() throws IOException {
				Bitmap photo = image(playerSeason.getImageUrl(), TIMEOUT_SECONDS);
				// Example: width 0 returns the photo at its own size; 120 by 160 returns a scaled
				// copy.
				return photo != null && width > 0 && height > 0 ? Bitmap.createScaledBitmap(photo, width, height, true) : photo;
			}
		});
	}

	private static Bitmap image(String url, int timeoutSeconds) throws IOException {
		byte[] bytes = new NetworkRequest(url, null, timeoutSeconds).execute();
		// BitmapFactory returns null for bytes it cannot decode.
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}

	/**
	 * The team seasons of the default league's default season, which is the key.
	 */
	public void getTeamsSeasons(StoreCallback<LeagueSeason, List<TeamSeason>> callback) {
		networkManager.execute(new Task<LeagueSeason, List<TeamSeason>>(null, callback) {
			List<TeamSeason> load() throws SQLException {
				// The callback's key is this season, or null when none is found.
				key = getDefaultSeason();
				// No default league or season gives null, so noData(null).
				return key == null ? null : database.getTeamSeasons(key);
			}
		});
	}

	/**
	 * The default season's best players by field, at most limit of them; field is the key.
	 */
	public void getPlayerSeasonStats(final String field, StoreCallback<String, List<PlayerSeason>> callback, final int limit) {
		networkManager.execute(new Task<String, List<PlayerSeason>>(field, callback) {
			List<PlayerSeason> load() throws SQLException {
				// Through getDefaultSeason, this may first run a whole update over the network.
				LeagueSeason season = getDefaultSeason();
				return season == null ? null : database.getPlayerSeasonStats(field, season, limit);
			}
		});
	}

	public void getPlayerSeasonStatsForRookies(final String field, StoreCallback<String, List<PlayerSeason>> callback, final int limit) {
		networkManager.execute(new Task<String, List<PlayerSeason>>(field, callback) {
			List<PlayerSeason> load() throws SQLException {
				LeagueSeason season = getDefaultSeason();
				return season == null ? null : database.getPlayerSeasonStatsForRookies(field, season, limit);
			}
		});
	}

	private LeagueSeason getDefaultSeason() throws SQLException {
		// Runs update first; a caller waits here while another thread holds the update, then
		// usually finds the interval not yet passed.
		update();
		League league = database.getDefaultLeague();
		return league == null ? null : database.getDefaultSeason(league);
	}

	public League getLeague() {
		// Reads on the caller's thread; a failed query gives null, the same as having no default
		// league.
		try {
			return database.getDefaultLeague();
		} catch (SQLException e) {
			return null;
		}
	}

	public Team getTeam(long teamId) {
		try {
			return database.getTeam(teamId);
		} catch (SQLException e) {
			return null;
		}
	}

	public Team getTeam(PlayerSeason playerSeason) {
		// Unlike getTeam(long), no SQLException is caught here.
		TeamSeason teamSeason = database.getTeamSeason(playerSeason.getTeamSeasonId());
		return teamSeason == null ? null : getTeam(teamSeason.getTeamId());
	}

	public Player getPlayer(long playerId) {
		return database.getPlayer(playerId);
	}

	/**
	 * Sends body to the server and forgets the answer.
	 */
	void send(final String path, final Object body) {
		// No answer reaches the caller; the status is not checked, and only an IOException is
		// logged.
		networkManager.execute(new Runnable() {
			public void run() {
				try {
					new NetworkRequest(serverUrl + path, body, TIMEOUT_SECONDS).execute();
				} catch (IOException e) {
					Log.w(TAG, "sending " + path + " failed", e);
				}
			}
		});
	}

	/**
	 * Brings the Database up to date: each kind of row is asked for with the newest updated_at
	 * that the Database holds of it. Without the server the Database stays as it is.
	 */
	private synchronized void update() {
		// Example: with lastUpdate 0 any real clock passes the 300000 ms interval; two minutes
		// after a successful update this returns at once.
		if (SolvelinEngine.currentTimeMillis() - lastUpdate < UPDATE_INTERVAL) {
			return;
		}
		try {
			// Leagues come first, because the default league read next decides which seasons are
			// fetched.
			database.saveLeagues(get("leagues", database.getNewestLeague(), League[].class));
			League league = database.getDefaultLeague();
			if (league != null) {
				database.saveLeagueSeasons(get("leagues/" + league.getId() + "/seasons", database.getNewestSeason(league), LeagueSeason[].class));
			}
			Team[] teams = get("teams", database.getNewestTeam(), Team[].class);
			// Each logo is fetched in turn on this thread; any request failing aborts the rest of
			// the update.
			for (Team team : teams) {
				team.setLogo(new NetworkRequest(team.getLogoUrl(), null, TIMEOUT_SECONDS).execute());
			}
			database.saveTeams(teams);
			// Read after the seasons are saved, so a newly arrived default season is used in this
			// same update.
			LeagueSeason season = league == null ? null : database.getDefaultSeason(league);
			if (season != null) {
				database.saveTeamSeasons(Arrays.asList(get("league_seasons/" + season.getId() + "/team_seasons", database.getNewestTeamSeason(season), TeamSeason[].class)));
				// Reads back every stored team season of the season, not only the ones just
				// fetched, so players are asked for every team in it.
				List<TeamSeason> teamSeasons = database.getTeamSeasons(season);
				for (Team team : database.getTeamsForTeamSeasons(teamSeasons)) {
					database.savePlayers(Arrays.asList(get("teams/" + team.getId() + "/players", database.getNewestPlayer(team), Player[].class)));
				}
				for (TeamSeason teamSeason : teamSeasons) {
					database.savePlayerSeasons(Arrays.asList(get("team_seasons/" + teamSeason.getId() + "/player_seasons", database.getNewestPlayerSeason(teamSeason), PlayerSeason[].class)));
				}
			}
			// Set only after every step succeeds; after a failure the next caller retries, while
			// rows already saved stay.
			lastUpdate = SolvelinEngine.currentTimeMillis();
		} catch (Exception e) {
			Log.w(TAG, "update from the server failed", e);
		}
	}

	private <T> T get(String path, Updateable newest, Class<T> type) throws IOException {
		// Example: an empty table gives newest null and "teams?since=0", which asks for every row.
		long since = newest == null ? 0 : newest.getUpdatedAt();
		return new NetworkRequest(serverUrl + path + "?since=" + since, null, TIMEOUT_SECONDS).execute(type);
	}
}
