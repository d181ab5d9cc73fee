package com.minevo.game;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.minevo.controllers.PacksController;
import com.minevo.models.DataHandle;
import com.parse.PushService;

public class MainActivity extends Activity {
	private ProgressDialog progressDialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Hide application title
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// Hide notification bar and go to full screen
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		// Lock in portrait mode
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		// The window feature and flags above must be set before setContentView;
		// requestWindowFeature throws after it.
		setContentView(R.layout.main);
		
		// Get update notification
		PushService.subscribe(this, "updatePacks", NotifyUpdatePacks.class);
		
		// Same preference file that onPause commits to.
		DataHandle.setPreferences(getSharedPreferences(DataHandle.PREFERENCE_NAME, MODE_PRIVATE));
		
		// Set by NotifyUpdatePacks; absent means false.
		boolean isNeedUpdate = getIntent().getBooleanExtra("need_updated", false);
		PacksController pc = new PacksController(this);
		
		if(isNeedUpdate)
		{
			updateProcess(pc);
		}
		
		else
			if(pc.checkDatabase())
			{	
				// Go to Puzzle pack page
				Intent intent = new Intent(MainActivity.this, PacksActivity.class);
				startActivity(intent);
			}
			else
			{
				Debug.debug("MainActivity-onCreate", "Check and Get puzzles failed. Start to recover database.");
				// Download data
				updateProcess(null);
			}
	}
	
	@Override
	public void onRestart() {
		super.onRestart();
		// A return to this activity while no packs are stored finishes it and relaunches it with
		// the same intent, so onCreate downloads them again. With packs stored the splash stays,
		// so Back from the pack list can leave.
		if (!new PacksController(this).checkDatabase())
			restartActivity();
	}
	
	@Override
    public void onPause() {
		super.onPause();
		Debug.debug("MainActivity-onPause", "Go into onPause");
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
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * With a null controller, a new one is built. The dialog cannot be cancelled, so the download
	 * runs with the dialog blocking the screen.
	 */
	private void updateProcess(PacksController pc)
	{
		// Update progress
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setMessage("Downloading...");
		progressDialog.setCancelable(false);
		progressDialog.setProgress(0);
		progressDialog.show();
		
		if(pc == null)
			pc = new PacksController(this);
		pc.checkUpdate(progressDialog);
	}
	
	// Event handler
	/*
	 *  Start Application when touch an image
	 */	
	public void imageClick(View view) {
		
		// Go to Puzzle pack page
		Intent intent = new Intent(MainActivity.this, PacksActivity.class);
		startActivity(intent);
	}
	
	/*
	 *  Restart this activity
	 */	
	private void restartActivity(){
	    Intent intent = getIntent();
	    finish();
	    startActivity(intent);
	}
}
