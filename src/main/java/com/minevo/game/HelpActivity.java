package com.minevo.game;

import android.app.Activity;
import android.os.Bundle;

// How to play, opened from the menus
public class HelpActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);
	}
}
