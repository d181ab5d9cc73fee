/*
 * Opened from a push on the 'updatePacks' channel, it subscribes to that channel again, records in
 * DataHandle's preferences that packs need updating and starts MainActivity with need_updated,
 * which makes MainActivity run the download. onPause commits DataHandle's preferences to storage.
 */
package com.minevo.game;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.minevo.models.DataHandle;
import com.parse.PushService;

public class NotifyUpdatePacks  extends Activity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		PushService.subscribe(this, "updatePacks", NotifyUpdatePacks.class);
		DataHandle.setPreferences(getSharedPreferences(DataHandle.PREFERENCE_NAME, MODE_PRIVATE));
		
		DataHandle.setNeedUpdated(true);
		
		// Go to MainActivity, asking it to run the update
		Intent intent = new Intent(this, MainActivity.class);
		// MainActivity reads this extra with a default of false.
		intent.putExtra("need_updated", true);
		startActivity(intent);
	}
	
	@Override
    public void onPause() {
		super.onPause();
	    // Store values between instances here
        SharedPreferences settings = getSharedPreferences(DataHandle.PREFERENCE_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        // Commit to storage
        DataHandle.savePreferences(editor).commit();
    }
	
	@Override
	public void onStop() {
		super.onStop();
	}
}
