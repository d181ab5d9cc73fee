// Stand-in for the Parse client's query (the game's server is not rebuilt here).
package com.parse;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

/**
 * Answers from a JSON store file, {"ClassName": [objects]}, whose path the system property
 * "parse.server" gives at each query. The first object of the class whose fields equal every
 * whereEqualTo value is the answer.
 */
public class ParseQuery {
	private final String className;
	private final Map<String, Object> where = new HashMap<String, Object>();

	public ParseQuery(String className) {
		this.className = className;
	}

	public void whereEqualTo(String key, Object value) {
		where.put(key, value);
	}

	/** Reads the store on a background thread and hands the answer to done() on the main thread. */
	public void getFirstInBackground(final GetCallback callback) {
		final Handler mainThread = new Handler(Looper.getMainLooper());
		new Thread(() -> {
			try {
				ParseObject object = getFirst();
				mainThread.post(() -> callback.done(object, null));
			} catch (ParseException e) {
				mainThread.post(() -> callback.done(null, e));
			}
		}).start();
	}

	/** Reads the store now; throws when it can't be read or nothing matches. */
	public ParseObject getFirst() throws ParseException {
		try {
			byte[] store = Files.readAllBytes(Paths.get(System.getProperty("parse.server")));
			JSONArray objects = new JSONObject(new String(store, StandardCharsets.UTF_8)).optJSONArray(className);
			for (int i = 0; objects != null && i < objects.length(); i++) {
				JSONObject object = objects.getJSONObject(i);
				boolean matches = true;
				for (Map.Entry<String, Object> condition : where.entrySet()) {
					matches &= condition.getValue().equals(object.opt(condition.getKey()));
				}
				if (matches) {
					return new ParseObject(object);
				}
			}
		} catch (Exception e) {
			throw new ParseException("store " + System.getProperty("parse.server") + ": " + e);
		}
		throw new ParseException("no results found for query");
	}
}
