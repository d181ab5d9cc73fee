// Stand-in for the Kiip reward service's SDK (an ad and reward service is not rebuilt here).
package me.kiip.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** Stand-in: every moment saved earns a reward, handed to the callback on the main thread. */
public class Kiip {
	public interface Callback {
		void onFinished(Kiip kiip, Poptart reward);

		void onFailed(Kiip kiip, Exception exception);
	}

	private static Kiip instance;

	public static Kiip init(Context context, String appKey, String appSecret) {
		return new Kiip();
	}

	public static void setInstance(Kiip kiip) {
		instance = kiip;
	}

	public static Kiip getInstance() {
		return instance;
	}

	public void saveMoment(final String momentId, final Callback callback) {
		new Handler(Looper.getMainLooper()).post(() -> callback.onFinished(this, new Poptart(momentId)));
	}
}
