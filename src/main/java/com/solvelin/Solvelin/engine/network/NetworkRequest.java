/*
 * Opens one HttpURLConnection per execute call, posting the body as JSON when there is one, and
 * reads the whole answer into memory whatever the status. The status of the last call stays
 * readable afterwards, which Store.register uses to choose the class to parse into. execute(Class)
 * parses the same bytes with the shared Gson.
 */
package com.solvelin.Solvelin.engine.network;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One HTTP call to the server. A JSON body, when given, is sent with the shared mapper.
 */
public class NetworkRequest {

	/**
	 * Maps Java field names to JSON ones, e.g. imgUrl to "img_url".
	 */
	private static final Gson mapper = new GsonBuilder()
			.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();

	private final String url;
	private final Object body;
	private final int timeoutSeconds;
	private int status;

	/**
	 * A GET without a body, a POST with one.
	 */
	public NetworkRequest(String url, Object body, int timeoutSeconds) {
		this.url = url;
		this.body = body;
		this.timeoutSeconds = timeoutSeconds;
	}

	public static Gson getMapper() {
		return mapper;
	}

	/**
	 * The answer's bytes, an error answer's too; getStatus() tells them apart.
	 */
	public byte[] execute() throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			// Example: 30 seconds gives 30000 ms, applied separately to connecting and to reading.
			connection.setConnectTimeout(timeoutSeconds * 1000);
			connection.setReadTimeout(timeoutSeconds * 1000);
			if (body != null) {
				connection.setRequestMethod("POST");
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
				OutputStream out = connection.getOutputStream();
				out.write(mapper.toJson(body).getBytes("UTF-8"));
				out.close();
			}
			// Stored before reading, so getStatus reports it even for an error answer.
			status = connection.getResponseCode();
			// The error stream can be null; the loop then ends at once and an empty array is
			// returned.
			InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			// read returns -1 at end of stream, which ends the loop.
			for (int n; in != null && (n = in.read(buf)) > 0;) {
				bytes.write(buf, 0, n);
			}
			return bytes.toByteArray();
		} finally {
			// Runs on success and on failure alike.
			connection.disconnect();
		}
	}

	public <T> T execute(Class<T> type) throws IOException {
		// An error body is parsed into the same type as a successful one.
		return mapper.fromJson(new String(execute(), "UTF-8"), type);
	}

	public int getStatus() {
		return status;
	}
}
