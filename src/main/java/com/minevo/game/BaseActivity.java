package com.minevo.game;

import android.app.Activity;
import android.widget.Toast;

import me.kiip.sdk.Poptart;

/**
 * Screens that earn Kiip rewards extend this, so the reward Kiip hands over is shown to the player.
 */
public class BaseActivity extends Activity {

	public void onPoptart(Poptart poptart) {
		Toast.makeText(this, "Reward for " + poptart.getMoment(), Toast.LENGTH_LONG).show();
	}
}
