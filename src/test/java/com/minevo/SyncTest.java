/*
 * Drives the stored packs through purchases, pushed updates and background syncs against JSON
 * stores that Phone loads or rebuilds, then reads the results back through a PacksController on
 * the application context. The purchase and push helpers run the real activities: purchase opens
 * the pack list with an item id and waits out its dialog, and push goes from the update activity
 * through the main screen to the pack list. storeWithStarterAt gives Starter a new updated_at and
 * a retitled first puzzle, so the stored title shows whether an update was taken.
 */
package com.minevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.GridView;

import com.minevo.controllers.PacksController;
import com.minevo.game.GameActivity;
import com.minevo.game.MainActivity;
import com.minevo.game.NotifyUpdatePacks;
import com.minevo.game.PacksActivity;
import com.minevo.game.PuzzlesActivity;
import com.minevo.game.R;
import com.minevo.models.DataHandle;
import com.minevo.models.PuzzleModel;

import java.util.Date;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Keeping the stored packs in step with the server: purchases, pushed updates and background syncs. */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {
	private Application app;
	/**
	 * Built before each test on the application context, so it reads the same stored packs the
	 * activities write.
	 */
	private PacksController pc;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		pc = new PacksController(app);
	}

	/**
	 * Runs after every test, so a store that a test switched to never carries into the next one.
	 */
	@After
	public void sampleStore() {
		System.setProperty("parse.server", Phone.SAMPLE_STORE);
	}

	/**
	 * Precondition: create() must show a dialog, or getLatestDialog returns null and isShowing
	 * throws; the activity is returned so callers can inspect its packModels.
	 */
	private PacksActivity purchase(String itemId) {
		Intent intent = new Intent(app, PacksActivity.class).putExtra("item_id", itemId);
		ActivityController<PacksActivity> packs = Robolectric.buildActivity(PacksActivity.class, intent).create();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		packs.start().resume().visible();
		Phone.waitFor(() -> !dialog.isShowing());
		return packs.get();
	}

	/**
	 * Clicking the first cell of the locked Bonus pack and confirming the alert must start a
	 * purchase for "packBonus"; after buying, Bonus (index 1) is unlocked and the same click must
	 * start GameActivity instead.
	 */
	@Test
	public void aPurchaseUnlocksThePackAndItsPuzzles() {
		Phone.firstRun();
		Intent intent = new Intent(app, PuzzlesActivity.class).putExtra("pack_name", "Bonus");
		ActivityController<PuzzlesActivity> grid = Robolectric.buildActivity(PuzzlesActivity.class, intent).setup();
		GridView cells = grid.get().findViewById(R.id.grid);
		cells.performItemClick(null, 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Pending main-looper work runs here so the confirm click's started intent is queued
		// before it is read.
		Phone.idle();
		Intent buy = shadowOf(grid.get()).getNextStartedActivity();
		assertEquals("packBonus", buy.getStringExtra("item_id"));

		PacksActivity packs = purchase(buy.getStringExtra("item_id"));
		assertFalse(packs.packModels.get(1).isLocked);
		assertEquals(2, packs.packsAdapter.getCount());
		// The same grid goes through pause and resume before the second click, which then sees the
		// purchased state.
		grid.pause().resume();
		cells.performItemClick(null, 0, 0);
		assertEquals(GameActivity.class.getName(), shadowOf(grid.get()).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * The loop adds 100 copies, "Bonus 2" to "Bonus 101", beside the one original puzzle, so 101
	 * stored puzzles are expected, one past a hundred.
	 */
	@Test
	public void aPurchaseOfOverAHundredPuzzlesStoresThemAll() throws Exception {
		JSONObject store = Phone.readStore(Phone.SAMPLE_STORE);
		JSONObject item = store.getJSONArray("PurchasedItem").getJSONObject(0);
		JSONObject puzzles = Phone.data(item);
		// The first key the JSONObject iterates supplies the puzzle body reused for every copy.
		JSONObject puzzle = puzzles.getJSONObject(puzzles.keys().next());
		for (int i = 2; i <= 101; i++) {
			puzzles.put("Bonus " + i, puzzle);
		}
		item.put("data", Phone.pack(puzzles));
		Phone.useStore(store);
		Phone.firstRun();
		PacksActivity packs = purchase(item.getString("objectId"));
		assertFalse(packs.packModels.get(1).isLocked);
		assertEquals(101, pc.getPackPuzzles("Bonus").size());
	}

	@Test
	public void anUnknownItemUnlocksNothing() {
		Phone.firstRun();
		purchase("noSuchItem");
		// An unknown item id must leave both the Bonus pack and its first puzzle locked.
		assertTrue(pc.getPackModels().get(1).isLocked);
		assertTrue(pc.getPackPuzzles("Bonus").get(0).isLocked);
	}

	/** The sample store with the given updated_at for Starter, whose first puzzle gets a new title. */
	private JSONObject storeWithStarterAt(String updatedAt) throws Exception {
		JSONObject store = Phone.readStore(Phone.SAMPLE_STORE);
		JSONObject root = Phone.find(store, "Packs", "isRoot", true);
		JSONObject index = Phone.data(root);
		// Only Starter's index entry gets the new date, while the retitle lands in the Starter
		// pack object, so the stored title reveals whether that date was judged newer.
		index.getJSONObject("Starter").put("updated_at", updatedAt);
		JSONObject starter = Phone.find(store, "Packs", "packName", "Starter");
		JSONObject puzzles = Phone.data(starter);
		puzzles.getJSONObject("Starter 1").put("title", "Starter 1 revised");
		starter.put("data", Phone.pack(puzzles));
		root.put("data", Phone.pack(index));
		return store;
	}

	@Test
	public void aNewPackKeepsItsNameAndTheIndexFlags() throws Exception {
		JSONObject store = Phone.readStore(Phone.SAMPLE_STORE);
		JSONObject root = Phone.find(store, "Packs", "isRoot", true);
		JSONObject index = Phone.data(root);
		JSONObject starter = index.getJSONObject("Starter");
		starter.getJSONArray("puzzles").getJSONObject(0).put("has_picture_clues", true);
		// Order slot 0 becomes "Kid's" and Starter's entry is reused under that key, while the old
		// "Starter" key stays in the index but leaves the order.
		index.put("order", index.getJSONArray("order").put(0, "Kid's")).put("Kid's", starter);
		root.put("data", Phone.pack(index));
		Phone.find(store, "Packs", "packName", "Starter").put("packName", "Kid's");
		Phone.useStore(store);
		Phone.firstRun();
		assertTrue(pc.getPackPuzzle("Kid's", "Starter 1").has_picture_clues);
		assertFalse(pc.getPackPuzzle("Kid's", "Starter 2").has_picture_clues);
		assertTrue(pc.updateScore("Kid's", "Starter 1", 300));
		assertEquals(300, pc.getPackPuzzle("Kid's", "Starter 1").score);
	}

	/**
	 * The answer, time 42 and score 300 recorded here are what the push tests expect to survive an
	 * update.
	 */
	private void playStarter1() {
		Phone.firstRun();
		pc.updatePuzzleUserAnswerAndTimeUsed("Starter", "Starter 1", "[[\"A\"]]", 42);
		pc.updateScore("Starter", "Starter 1", 300);
	}

	private void push() {
		// setup() runs the update activity's full start, which must raise the need-updated flag
		// before moving on to MainActivity.
		NotifyUpdatePacks notify = Robolectric.buildActivity(NotifyUpdatePacks.class).setup().get();
		assertTrue(DataHandle.getNeedUpdated());
		MainActivity main = Phone.follow(notify, MainActivity.class);
		assertTrue(main.getIntent().getBooleanExtra("need_updated", false));
		// Peeking, not popping, leaves the started intent for the following follow call.
		Phone.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		Phone.follow(main, PacksActivity.class);
		// The flag must be cleared once the update reaches the pack list.
		assertFalse(DataHandle.getNeedUpdated());
	}

	@Test
	public void aPushStoresChangedAndNewPacksAndKeepsPlay() throws Exception {
		playStarter1();
		JSONObject store = storeWithStarterAt("2026/12/02 09:00:00");
		JSONObject root = Phone.find(store, "Packs", "isRoot", true);
		JSONObject index = Phone.data(root);
		index.getJSONArray("order").put("Extra");
		// Copying through toString gives an independent JSONObject, so the new object_ID does not
		// touch Starter's entry.
		index.put("Extra", new JSONObject(index.getJSONObject("Starter").toString()).put("object_ID", "packExtra"));
		root.put("data", Phone.pack(index));
		JSONObject extra = new JSONObject(Phone.find(store, "Packs", "packName", "Starter").toString());
		store.getJSONArray("Packs").put(extra.put("packName", "Extra").put("objectId", "packExtra"));
		Phone.useStore(store);

		push();
		PuzzleModel played = pc.getPackPuzzle("Starter", "Starter 1");
		assertEquals("Starter 1 revised", played.puzzle.title);
		assertEquals("[[\"A\"]]", played.userAnswer);
		assertEquals(42, played.timeUsed);
		assertEquals(300, played.score);
		// Extra copies Starter's pack object, so it holds Starter's 2 puzzles, and the pack count
		// grows from 2 to 3.
		assertEquals(2, pc.getPackPuzzles("Extra").size());
		assertEquals(3, pc.getPackModels().size());
	}

	@Test
	public void anOlderOrEqualUpdateChangesNothing() throws Exception {
		playStarter1();
		Phone.useStore(storeWithStarterAt("2025/12/31 10:00:00"));
		push();
		assertEquals("Starter 1", pc.getPackPuzzle("Starter", "Starter 1").puzzle.title);

		Phone.useStore(storeWithStarterAt("2026/12/01 09:00:00"));
		push();
		assertEquals("Starter 1", pc.getPackPuzzle("Starter", "Starter 1").puzzle.title);
	}

	@Test
	public void anUpdateIsNeededWithNoDateOrOneBeforeTheRootChanged() {
		// A null date means never synced and always needs an update; one second (1000 ms) before
		// the root's change needs one, one second after does not.
		Date rootChanged = Date.from(java.time.Instant.parse("2026-12-01T09:00:00Z"));
		assertTrue(pc.checkIfNeedUpdate(null));
		assertTrue(pc.checkIfNeedUpdate(new Date(rootChanged.getTime() - 1000)));
		assertFalse(pc.checkIfNeedUpdate(new Date(rootChanged.getTime() + 1000)));
	}

	@Test
	public void aBackgroundSyncStoresThePacksWithoutAScreen() {
		// With the flag raised, the background check must store both packs (Starter 2 puzzles,
		// Bonus 1) with no started activity or dialog, clear the flag and record the root's change
		// time.
		DataHandle.setNeedUpdated(true);
		pc.checkUpdateBackground();
		Phone.waitFor(() -> pc.getPackPuzzles("Starter").size() == 2 && pc.getPackPuzzles("Bonus").size() == 1);
		assertNull(shadowOf(app).getNextStartedActivity());
		assertNull(ShadowDialog.getLatestDialog());
		assertFalse(DataHandle.getNeedUpdated());
		assertEquals(Date.from(java.time.Instant.parse("2026-12-01T09:00:00Z")), DataHandle.getLastUpdatedDate());
	}

	@Test
	public void preferencesKeepTheSyncDateOrItsAbsence() {
		// Mode 0 is Context.MODE_PRIVATE.
		SharedPreferences preferences = app.getSharedPreferences(DataHandle.PREFERENCE_NAME, 0);
		Date synced = new Date(1764579600000L);
		DataHandle.setLastUpdatedDate(synced);
		DataHandle.savePreferences(preferences.edit()).commit();
		// Cleared in memory so that only a reload from preferences can make the assertion pass.
		DataHandle.setLastUpdatedDate(null);
		DataHandle.setPreferences(preferences);
		assertEquals(synced, DataHandle.getLastUpdatedDate());

		DataHandle.setLastUpdatedDate(null);
		DataHandle.savePreferences(preferences.edit()).commit();
		// Set in memory so that a null after loading shows the absence itself was saved and read
		// back.
		DataHandle.setLastUpdatedDate(synced);
		DataHandle.setPreferences(preferences);
		assertNull(DataHandle.getLastUpdatedDate());
	}
}
