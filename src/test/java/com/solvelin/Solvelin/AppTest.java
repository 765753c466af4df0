package com.solvelin.Solvelin;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.facebook.Session;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import stubserver.StubServer;

/**
 * The app under Robolectric, with the server replacement running in-process.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected StubServer server;

	@Before
	public void startServer() throws Exception {
		server = StubServer.start();
	}

	@After
	public void stopServer() {
		server.stop();
		Session.setSignedInAccount(null);
	}

	/**
	 * Runs the main looper, where the background work answers, until the condition holds.
	 */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			Thread.sleep(10);
		}
	}

	/**
	 * Whether the server has recorded a view statistic of this view and action.
	 */
	protected boolean recorded(String view, String action) {
		for (JsonObject statistic : server.getViewStatistics()) {
			if (view.equals(statistic.get("view").getAsString()) && action.equals(statistic.get("action").getAsString())) {
				return true;
			}
		}
		return false;
	}
}
