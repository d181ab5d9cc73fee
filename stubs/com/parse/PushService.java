// Stand-in for the Parse push service (the game's server is not rebuilt here).
package com.parse;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in: no push server reaches this machine, so a subscription is only taken. A push on the
 * channel would open the given activity; a run starts that activity itself.
 */
public class PushService {
	public static void subscribe(Context context, String channel, Class<? extends Activity> cls) {
	}
}
