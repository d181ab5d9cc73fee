// Stand-in for the Parse client's object (the game's server is not rebuilt here).
package com.parse;

import org.json.JSONObject;

import java.time.Instant;
import java.util.Date;

/** One object of the stand-in's store: its fields, plus "objectId" and "updatedAt" (ISO 8601). */
public class ParseObject {
	private final JSONObject fields;

	ParseObject(JSONObject fields) {
		this.fields = fields;
	}

	/** Null when the object has no such field. */
	public String getString(String key) {
		return fields.optString(key, null);
	}

	public Date getUpdatedAt() {
		return Date.from(Instant.parse(fields.optString("updatedAt")));
	}
}
