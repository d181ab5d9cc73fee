// Stand-in for the Parse backend's client library (the game's server is not rebuilt here).
package com.parse;

import android.content.Context;

/**
 * Stand-in: there is no server to sign in to, so the keys are taken as they are. Queries read the
 * JSON store named by the system property "parse.server" (see ParseQuery).
 */
public class Parse {
	public static void initialize(Context context, String applicationId, String clientKey) {
	}
}
