/*
 * Runs once when the app process starts, before any activity, initializing Parse with its keys and
 * creating the Kiip instance that other code later retrieves.
 */
package com.minevo.controllers;

import android.app.Application;

import com.minevo.game.Debug;
import com.parse.Parse;

import me.kiip.sdk.Kiip;

public class MyApplication extends Application {
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		Debug.debug("MyApplication-onCreate", "Go MyApplication!");
		
		// Initialize Parse
		Parse.initialize(this, "YOUR_PARSE_APPLICATION_ID",
				"YOUR_PARSE_CLIENT_KEY");
		
		// Initialize Kiip SDK
		Kiip kiip = Kiip.init(this, "YOUR_KIIP_APP_KEY", "YOUR_KIIP_APP_SECRET");
		Kiip.setInstance(kiip);
	}
}
