/*
 * Boots the app under Robolectric the way a launcher would: it checks the application class and
 * the reward instance set at startup, builds the manifest's launcher activity, checks its download
 * dialog, then drives the lifecycle until that dialog closes. It moves to the pack list if one was
 * started, records the visible texts and a PNG of that screen, and checks that every stored pack's
 * name is on screen and that its puzzle count matches its stored puzzles.
 */
package com.minevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.minevo.controllers.MyApplication;
import com.minevo.controllers.PacksController;
import com.minevo.game.MainActivity;
import com.minevo.game.PacksActivity;
import com.minevo.models.PackModel;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import me.kiip.sdk.Kiip;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the game as the phone does, on the store of -Dparse.server (the sample store by default):
 * MyApplication, then the launcher activity of the manifest, the looper run until the first
 * download is over. Prints the screen it reached and its texts, and saves it as
 * target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartGameTest {

	@Test
	public void firstStartDownloadsThePacksAndOpensThePackList() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		assertTrue(app instanceof MyApplication);
		// Kiip.getInstance only returns what setInstance stored, so a non-null value shows that
		// application startup registered a reward instance.
		assertTrue(Kiip.getInstance() != null);

		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The launcher class is loaded by reflection from the launch intent, so the test follows
		// whatever the manifest marks as launcher; create() alone runs onCreate, which must
		// already show the dialog checked below.
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).create();
		Activity main = controller.get();
		assertTrue(main instanceof MainActivity);
		// The cast throws ClassCastException if the latest dialog is not a ProgressDialog, and a
		// null latest dialog fails at isShowing.
		ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Downloading...", shadowOf(dialog).getMessage());
		controller.start().resume().visible();

		Phone.waitFor(() -> !dialog.isShowing());
		// Peeking leaves the started intent queued; when nothing was started, the main screen
		// itself is inspected, so the instanceof check below fails only after the texts and
		// picture are written.
		Activity screen = shadowOf(main).peekNextStartedActivity() == null ? main : Phone.follow(main, PacksActivity.class);

		List<String> texts = new ArrayList<String>();
		collectTexts(screen.getWindow().getDecorView(), texts);
		System.out.println("Screen: " + screen.getClass().getSimpleName());
		System.out.println("Texts: " + texts);
		Bitmap bitmap = Phone.draw(screen);
		// The path is relative to the working directory, and FileOutputStream throws if the target
		// directory does not exist.
		try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		assertTrue(screen instanceof PacksActivity);
		PacksController pc = new PacksController(screen);
		List<PackModel> packs = pc.getPackModels();
		assertFalse(packs.isEmpty());
		for (PackModel pack : packs) {
			assertTrue(texts.contains(pack.packName));
			// Each pack's puzzleCount must equal the number of puzzle models the controller
			// returns for that pack name.
			assertEquals(pack.puzzleCount, pc.getPackPuzzles(pack.packName).size());
		}
	}

	/**
	 * Walks depth-first, so texts keep tree order; visibility is checked on each TextView alone,
	 * so a visible TextView inside a hidden parent is still collected.
	 */
	private static void collectTexts(View view, List<String> texts) {
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectTexts(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
