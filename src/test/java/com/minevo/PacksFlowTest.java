/*
 * Starts MainActivity against the sample store or a store written for the test. It checks a first
 * start whose download finds no root object, later starts that go straight to the pack list, and a
 * tap on a pack. The @After step points "parse.server" back at the sample store, because useStore
 * changes that system property for the rest of the run.
 */
package com.minevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import com.minevo.controllers.PacksController;
import com.minevo.game.MainActivity;
import com.minevo.game.PacksActivity;
import com.minevo.game.PuzzlesActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The start without a server answer, later starts and the pack list. */
@RunWith(RobolectricTestRunner.class)
public class PacksFlowTest {

	@After
	public void sampleStore() {
		System.setProperty("parse.server", Phone.SAMPLE_STORE);
	}

	@Test
	public void noRootObjectCancelsTheDownloadAndStoresNothing() throws Exception {
		JSONObject store = Phone.readStore(Phone.SAMPLE_STORE);
		// Removes the first object of the "Packs" class, the root the download needs.
		store.getJSONArray("Packs").remove(0);
		Phone.useStore(store);

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Waits for the download dialog to close, then checks that no screen was opened and that
		// checkDatabase finds nothing stored.
		Phone.waitFor(() -> !dialog.isShowing());
		assertNull(shadowOf(main).getNextStartedActivity());
		assertFalse(new PacksController(main).checkDatabase());
	}

	@Test
	public void laterStartsOpenThePackListAtOnce() {
		Phone.firstRun();
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		assertEquals(PacksActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		// Back on the pack list returns to the splash, which stays so that Back again leaves.
		controller.pause().stop().restart().resume();
		assertFalse(main.isFinishing());
		assertNull(shadowOf(main).getNextStartedActivity());
		((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0).performClick();
		assertEquals(PacksActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aTapOnAPackOpensItsPuzzles() {
		PacksActivity packs = Phone.firstRun();
		ListView list = packs.getListView();
		assertEquals("Bonus", list.getAdapter().getItem(1));
		shadowOf(list).performItemClick(1);
		Intent intent = shadowOf(packs).getNextStartedActivity();
		assertEquals(PuzzlesActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("Bonus", intent.getStringExtra("pack_name"));
		// The tapped pack is passed by name, even though this pack is locked.
		assertTrue(packs.packModels.get(1).isLocked);
	}
}
