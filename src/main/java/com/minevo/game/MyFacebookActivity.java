package com.minevo.game;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.minevo.controllers.PacksController;
import com.minevo.models.DataHandle;
import com.minevo.models.PuzzleModel;

/**
 * Shares the game and the last played puzzle's score through the phone's share sheet, then closes.
 */
public class MyFacebookActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		String content = DataHandle.SHARE_CONTENT;
		// Null when no puzzle has been played yet
		PuzzleModel puzzleModel = new PacksController(this).getPackPuzzle(
				DataHandle.lastPlayedPackName, DataHandle.lastPlayedPuzzleName);
		if (puzzleModel != null) {
			content += "\n" + puzzleModel.puzzleName + " - Score: " + puzzleModel.score;
		}

		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, DataHandle.SHARE_TITLE);
		shareIntent.putExtra(Intent.EXTRA_TEXT, content);
		startActivity(Intent.createChooser(shareIntent, DataHandle.SHARE_TITLE));
		finish();
	}
}
