/*
 * Keeps a local SQLite copy of puzzle packs in step with a Parse backend and serves it to the game
 * screens. A sync starts in checkUpdate, which fetches the root "Packs" object. Its callback
 * decodes the Base64 data, decompresses it and reads the JSON pack index. Each pack listed in
 * "order" then gets a new row in "packs", has its row refreshed when the server time is newer, or
 * is counted as synced at once. New and refreshed packs start a second query whose callback writes
 * the puzzle rows and then calls packSynced. The packsSynced counter is shared by all callbacks of
 * one sync; once it reaches the pack count, the need-update flag is cleared and the dialog closes.
 */
package com.minevo.controllers;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.util.Base64;

import com.minevo.game.Debug;
import com.minevo.game.PacksActivity;
import com.minevo.models.DataHandle;
import com.minevo.models.PackModel;
import com.minevo.models.PuzzleModel;
import com.parse.GetCallback;
import com.parse.GetDataCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PacksController {
	/**
	 * Column positions of a row in the "packs" table, as read from its cursor; they must match the
	 * table's column order, since rows are read by index and not by name.
	 */
	private static final int ID = 0;
	private static final int PACK_NAME = 1;
	private static final int PUZZLE_COUNT = 2;
	private static final int IS_LOCKED = 3;
	private static final int UPDATED_AT = 4;
	private static final int OBJECT_ID = 5;

	private static final String PACK_NAMES_OBJECT_ID = "";

	/**
	 * Column positions of a row in a pack's own puzzle table, which is named after the pack;
	 * _IS_PICTURE_CLUES_CLOSED_BY_USER is read only by getIsPictureCluesClosedByUser.
	 */
	private static final int _ID = 0;
	private static final int _PUZZLE_NAME = 1;
	private static final int _PUZZLE_DATA = 2;
	private static final int _IS_LOCKED = 3;
	private static final int _USER_ANSWER = 4;
	private static final int _TIME_USED = 5;
	private static final int _SCORE = 6;
	private static final int _HAS_PICTURE_CLUES = 7;
	private static final int _IS_PICTURE_CLUES_CLOSED_BY_USER = 8;
	private static final int _IS_CHECKED_ANSWER = 9;
	private static final int _IS_GET_REWARD = 10;

	/**
	 * Used to open every DatabaseAdapter, and also cast to PacksActivity and used to start
	 * PacksActivity in the sync and purchase callbacks, so it must be an activity context on those
	 * paths.
	 */
	private Context mContext = null;
	// Packs of the current sync found up to date or stored
	private int packsSynced;

	public PacksController(Context context) {
		mContext = context;
	}

	/**
	 * Reports whether the "packs" table is present, opening and closing its own adapter.
	 */
	public boolean checkDatabase() {
		boolean ret = false;
		DatabaseAdapter adapter = new DatabaseAdapter(mContext);
		ret = adapter.checkTableExists("packs");
		adapter.close();
		return ret;
	}

	// Check if there is any update from the server
	public void checkUpdate(ProgressDialog progressDialog) {
		// packSynced compares this counter with the pack count, so it must start from zero on
		// every sync; a count left over from an earlier sync would make that equality test fire
		// too early or never.
		packsSynced = 0;
		ParseQuery query = new ParseQuery("Packs");
		query.whereEqualTo("isRoot", true);
		// Returns at once; PacksGetCallback runs later, after the root object arrives, and does
		// all the database work.
		query.getFirstInBackground(new PacksGetCallback(progressDialog));
	}

	public void checkUpdateBackground() {
		// A null dialog marks a background sync: packSynced then skips progress and, when done,
		// does not open PacksActivity.
		checkUpdate(null);
	}

	// Check if need to update
	public boolean checkIfNeedUpdate(Date lastUpdatedDate) {
		// True when no date was ever stored, so a first run always asks for an update.
		boolean ret = true;
		if (lastUpdatedDate != null) {
			ret = false;
			// getFirst below blocks the calling thread until the server answers.
			ParseQuery query = new ParseQuery("Packs");
			query.whereEqualTo("isRoot", true);
			try {
				// Returns true only when the server's updatedAt is strictly later than the stored
				// date; an equal date gives false. A ParseException leaves ret at false, so a
				// failed query reports that no update is needed.
				ret = query.getFirst().getUpdatedAt().compareTo(lastUpdatedDate) > 0;
			} catch (ParseException e) {
			}
		}
		return ret;
	}

	// ===============Database Controller=================

	// === Pack Database Controller ===
	public List<PackModel> getPackModels() {
		// Builds one PackModel per row of "packs", in cursor order, and returns an empty list when
		// the table has no rows or the cursor is null.
		DatabaseAdapter mDatabaseAdapter = new DatabaseAdapter(mContext);
		// Get packs from database
		Cursor c = mDatabaseAdapter.getValueFromTable("packs", null);

		// Read from cursor
		List<PackModel> ret = new ArrayList<PackModel>();
		if (c != null && c.moveToFirst()) {
			do {
				PackModel packModel = new PackModel(
						c.getString(PACK_NAME),
						c.getInt(PUZZLE_COUNT),
						(c.getInt(IS_LOCKED) == 1) ? (true) : (false),
						c.getString(UPDATED_AT), c.getString(OBJECT_ID));
				// Counts come from the pack's own table. Not played means unlocked with an empty
				// user_answer. Checked means is_checked_answer is 1. Locked means is_locked is 1.
				packModel.userNotPlayedCount = mDatabaseAdapter
						.getCountFromTable(packModel.packName, new String[] {"is_locked", "0", "user_answer", ""});
				packModel.checkedCount = mDatabaseAdapter
						.getCountFromTable(packModel.packName, new String[] {"is_checked_answer", "1"});
				packModel.lockedCount = mDatabaseAdapter.getCountFromTable(
						packModel.packName, new String[] { "is_locked", "1" });
				ret.add(packModel);
			} while (c.moveToNext());
		}
		if (c != null)
			c.close();
		mDatabaseAdapter.close();
		return ret;
	}

	/**
	 * Reads every puzzle row of the named pack table into a PuzzleModel, in cursor order; the
	 * picture-clue-closed flag is not part of the model.
	 */
	public List<PuzzleModel> getPackPuzzles(String packName) {
		DatabaseAdapter mDatabaseAdapter = new DatabaseAdapter(mContext);
		// Get puzzles of the pack from database
		Cursor c = mDatabaseAdapter.getValueFromTable(packName, null);

		// Read from cursor
		List<PuzzleModel> ret = new ArrayList<PuzzleModel>();
		if (c != null && c.moveToFirst()) {
			do {
				ret.add(new PuzzleModel(packName, c.getString(_PUZZLE_NAME), c
						.getString(_PUZZLE_DATA),
						(c.getInt(_IS_LOCKED) == 1) ? (true) : (false), c
								.getString(_USER_ANSWER), c.getInt(_TIME_USED),
						c.getInt(_SCORE),
						(c.getInt(_HAS_PICTURE_CLUES) == 1) ? (true) : (false),
						(c.getInt(_IS_CHECKED_ANSWER) == 1) ? (true) : (false),
						c.getInt(_IS_GET_REWARD)));
			} while (c.moveToNext());
		}
		if (c != null)
			c.close();
		mDatabaseAdapter.close();
		return ret;
	}

	/**
	 * Loads all packs, with their counts, just to find one objectID by linear search; returns null
	 * when no pack has that name.
	 */
	public String getPackObjectID(String packName) {
		List<PackModel> packModels = getPackModels();
		for (int i = 0; i < packModels.size(); i++)
			if (packModels.get(i).packName.equals(packName)) {
				return packModels.get(i).objectID;
			}
		return null;
	}

	/**
	 * Selects rows by puzzle_name. If several rows match, the last one read is returned; if none
	 * match, the result is null.
	 */
	public PuzzleModel getPackPuzzle(String packName, String puzzleName) {
		DatabaseAdapter mDatabaseAdapter = new DatabaseAdapter(mContext);
		// Get the puzzle from database
		Cursor c = mDatabaseAdapter.getValueFromTable(packName, new String[] {
				"puzzle_name", puzzleName });

		// Read from cursor
		PuzzleModel ret = null;
		if (c != null && c.moveToFirst()) {
			do {
				ret = new PuzzleModel(packName, c.getString(_PUZZLE_NAME),
						c.getString(_PUZZLE_DATA),
						(c.getInt(_IS_LOCKED) == 1) ? (true) : (false),
						c.getString(_USER_ANSWER), c.getInt(_TIME_USED),
						c.getInt(_SCORE),
						(c.getInt(_HAS_PICTURE_CLUES) == 1) ? (true) : (false),
						(c.getInt(_IS_CHECKED_ANSWER) == 1) ? (true) : (false),
						c.getInt(_IS_GET_REWARD));
			} while (c.moveToNext());
		}
		if (c != null)
			c.close();
		mDatabaseAdapter.close();
		return ret;
	}

	// === Update Pack Puzzle Information ===
	public boolean updateIsPictureCluesClosedByUser(String packName,
			String puzzleName, boolean input) {
		// Returns the adapter's update result; the flag is stored as "1" or "0" to match the == 1
		// test in the getter.
		boolean ret = false;
		DatabaseAdapter mDatabaseAdapter = new DatabaseAdapter(mContext);
		ret = mDatabaseAdapter.updateTableValue(
				packName,
				new String[] { "puzzle_name", puzzleName },
				new String[] { "is_picture_clues_closed_by_user",
						input ? "1" : "0" });
		mDatabaseAdapter.close();
		return ret;
	}

	public boolean getIsPictureCluesClosedByUser(String packName,
			String puzzleName) {
		// Stays false when no row has this puzzle name, so a missing puzzle reads as not closed.
		boolean ret = false;

		DatabaseAdapter mDatabaseAdapter = new DatabaseAdapter(mContext);
		// Get the puzzle from database
		Cursor c = mDatabaseAdapter.getValueFromTable(packName, new String[] {
				"puzzle_name", puzzleName });

		// Read from cursor
		if (c != null && c.moveToFirst()) {
			do {
				// If several rows match, the last one decides.
				ret = (c.getInt(_IS_PICTURE_CLUES_CLOSED_BY_USER) == 1) ? (true)
						: (false);
			} while (c.moveToNext());
		}
		if (c != null)
			c.close();
		mDatabaseAdapter.close();

		return ret;
	}

	public boolean updatePuzzleUserAnswerAndTimeUsed(String packName,
			String puzzleName, String userAnswer, int timeUsed) {
		boolean ret = false;

		DatabaseAdapter mDatabaseAdapter = new DatabaseAdapter(mContext);
		// Both values are written as strings. userAnswer + "" turns a null answer into the text
		// "null", which getPackModels would no longer count as not played.
		ret = mDatabaseAdapter.updateTableValue(packName, new String[] {
				"puzzle_name", puzzleName }, new String[] { "user_answer",
				userAnswer + "", "time_used", timeUsed + "" });
		mDatabaseAdapter.close();
		return ret;
	}

	public boolean updateScore(String packName, String puzzleName, int score) {
		boolean ret = false;
		DatabaseAdapter mDatabaseAdapter = new DatabaseAdapter(mContext);
		// Only the score column changes; puzzle data, answer and flags are left as they are.
		ret = mDatabaseAdapter.updateTableValue(packName, new String[] {
				"puzzle_name", puzzleName },
				new String[] { "score", score + "" });
		mDatabaseAdapter.close();
		return ret;
	}

	public boolean updateIsCheckedAnswer(String packName, String puzzleName,
			boolean input) {
		boolean ret = false;
		DatabaseAdapter mDatabaseAdapter = new DatabaseAdapter(mContext);
		// Stored as "1" or "0", which getPackModels counts through the is_checked_answer = 1
		// filter.
		ret = mDatabaseAdapter.updateTableValue(
				packName,
				new String[] { "puzzle_name", puzzleName },
				new String[] { "is_checked_answer", input ? "1" : "0" });
		mDatabaseAdapter.close();
		return ret;
	}

	public boolean updateIsGetReward(String packName, String puzzleName,
			int input) {
		boolean ret = false;
		DatabaseAdapter mDatabaseAdapter = new DatabaseAdapter(mContext);
		// The int is written as given, with no range check, and read back as a plain int by the
		// puzzle readers.
		ret = mDatabaseAdapter.updateTableValue(packName, new String[] {
				"puzzle_name", puzzleName }, new String[] { "is_get_reward",
				input + "" });
		mDatabaseAdapter.close();
		return ret;
	}

	// Check if time1 > time2
	private boolean IsTimeGreaterThan(String time1, String time2) {
		// Splits on any run of slashes, spaces or colons, so a value like Y/M/D h:m:s gives six
		// numeric fields.
		String split = "[// :]+";
		Pattern p = Pattern.compile(split);
		boolean ret = false;
		String[] time01 = p.split(time1);
		String[] time02 = p.split(time2);
		// A field count other than six is only logged here.
		if (time01.length != 6 || time02.length != 6) {
			Debug.debug("PacksController-IsTimeGreaterThan", "time01's length = "
					+ time01.length + " time02's length = " + time02.length);
		}

		// Compares fields in order, most significant first, and the first unequal pair decides.
		// For example, fields 1,2,3,4,5,6 against 1,2,4,0,0,0 differ first at the third field (3 <
		// 4), which gives false. Equal times fall through with false.
		for (int i = 0; i < 6; i++) {
			int time01_int = Integer.parseInt(time01[i]);
			int time02_int = Integer.parseInt(time02[i]);
			if (time01_int > time02_int) {
				ret = true;
				break;
			} else if (time01_int < time02_int) {
				ret = false;
				break;
			}
		}
		Debug.debug("PacksController-IsTimeGreaterThan", time1 + " > " + time2 + "? "
				+ ret);

		return ret;
	}

	/**
	 * Handles a bought pack. It unlocks the pack in "packs", then stores or refreshes each puzzle
	 * as unlocked with no picture clues. After the last puzzle it clears the update flag, closes
	 * the dialog and reloads the PacksActivity pack list.
	 */
	private class PurchasedGetCallback extends GetCallback {

		ProgressDialog progressDialog;

		public PurchasedGetCallback(ProgressDialog progressDialog) {
			this.progressDialog = progressDialog;
		}

		@Override
		public void done(ParseObject object, ParseException e) {
			if (e == null) {
				// The item's "data" field is Base64 of compressed JSON that maps each puzzle name
				// to that puzzle's object.
				byte[] temp = Base64.decode(object.getString("data"),
						Base64.DEFAULT);
				Compressor decompressor = new Compressor();
				String stringDecompressed = decompressor
						.decompressToString(temp);
				Debug.debug("PacksController-PurchasedGetCallback",
						stringDecompressed);
				String pack_name = object.getString("packName");
				DatabaseAdapter mDatabaseAdapter = new DatabaseAdapter(
						mContext);
				// The pack table must exist before the row counts and inserts below run against
				// it.
				mDatabaseAdapter.checkAndCreatePackTable(pack_name);
				try {
					JSONObject puzzlesJSONObject = new JSONObject(
							stringDecompressed);
					Iterator<String> puzzleNames = puzzlesJSONObject.keys();
					// Progress advances once per puzzle in the purchased pack.
					int puzzlesCount = puzzlesJSONObject.length();
					// The pack row is unlocked before any puzzle is written, so it is unlocked
					// even if a later puzzle fails to parse.
					mDatabaseAdapter.updateTableValue("packs",
							new String[] { "pack_name", pack_name },
							new String[] { "is_locked", "0" });
					while (puzzleNames.hasNext()) {
						String puzzle_name = puzzleNames.next();
						JSONObject puzzleJSONObject = puzzlesJSONObject
								.getJSONObject(puzzle_name);
						// The number of rows with this name picks the branch below: 0 inserts, 1
						// refreshes in place, and any other count is only logged.
						int count = mDatabaseAdapter.getCountFromTable(
								pack_name, new String[] { "puzzle_name",
										puzzle_name });
						Debug.debug("PacksController-packPuzzlesGetCallback-done", "Count "
								+ count);
						switch (count) {
						case 0:
							Debug.debug("PacksController-PurchasedGetCallback",
									"not in db");
							// A new row is unlocked, with an empty answer, time 0, score -1 and no
							// picture clues. The puzzle JSON is re-encoded as Base64 text for the
							// puzzle_data column.
							mDatabaseAdapter.insertToTable(pack_name,
									getPackPuzzleContentValues(
											puzzle_name,
											Base64
													.encodeToString(
															puzzleJSONObject
																	.toString()
																	.getBytes(),
															Base64.DEFAULT),
											false, "", 0, -1, false, false));
							break;
						case 1:
							Debug.debug("PacksController-PurchasedGetCallback",
									"already in db");
							// Only the data, clue flag and lock columns change, so the player's
							// answer, time and score survive the refresh.
							mDatabaseAdapter.updateTableValue(pack_name,
									new String[] { "puzzle_name", puzzle_name },
									new String[] {
											"puzzle_data",
											Base64.encodeToString(puzzleJSONObject
													.toString().getBytes(),
													Base64.DEFAULT),
											"has_picture_clues", "0",
											"is_locked", "0" });
							break;
						default:
							Debug.debug("PacksController-packPuzzlesGetCallback-done",
									"What??");
							break;
						}
						// With 100 as the full bar, each is 100/count rounded down: for 3 puzzles
						// each is 33, and above 100 puzzles each is 0. The last puzzle closes the
						// dialog.
						int each = (int) ((1 / (float) puzzlesCount) * 100);
						progressDialog.incrementProgressBy(each);

						// The dialog work runs only after the last puzzle key has been processed.
						if (!puzzleNames.hasNext()) {
							DataHandle.setNeedUpdated(false);
							progressDialog.dismiss();

							// The cast fails unless the controller was built with a PacksActivity
							// context.
							PacksActivity packsActivity = (PacksActivity) mContext;
							packsActivity.packModels = getPackModels();
							Debug.debug("PacksController-PurchasedGetCallback", "packModels count = " + packsActivity.packModels.size());
							// The name list is rebuilt from the fresh models in the same order, so
							// the adapter's positions line up with packModels.
							packsActivity.packs_names.clear();
							for (int i = 0; i < packsActivity.packModels.size(); i++) {
								packsActivity.packs_names
										.add(packsActivity.packModels.get(i).packName);
							}
							packsActivity.packsAdapter.notifyDataSetChanged();
						}
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
					Debug.debug("PacksController-PurchasedGetCallback-done", "Error!");
				}
				mDatabaseAdapter.close();

			} else {
				// On a failed query nothing is written and the dialog is cancelled.
				e.printStackTrace();
				progressDialog.cancel();
				Debug.debug("PacksController-PurchasedGetCallback",
						"Get purchased item failed");
			}
		}
	}

	/**
	 * Handles the root index object. It stores the server's update date, then goes through "order"
	 * one pack at a time: it adds missing packs, refreshes packs with a newer updated_at, and
	 * counts the rest as synced.
	 */
	private class PacksGetCallback extends GetCallback {
		ProgressDialog progressDialog;

		public PacksGetCallback(ProgressDialog progressDialog) {
			this.progressDialog = progressDialog;
		}

		@Override
		public void done(ParseObject object, ParseException e) {
			Debug.debug("PacksController-PacksGetCallback-done", "Download finished!");
			if (e == null) {
				try {
					byte[] temp = Base64.decode(object.getString("data"),
							Base64.DEFAULT);
					Debug.debug("PacksController-PacksGetCallback", temp.length + "");
					Compressor decompressor = new Compressor();
					String stringDecompressed = decompressor
							.decompressToString(temp);
					Debug.debug("PacksController-PacksGetCallback", stringDecompressed
							.length() + "");

					JSONObject packsJSONObject = new JSONObject(
							stringDecompressed);
					// Saved so a later checkIfNeedUpdate can compare it against the server's
					// current root object.
					Date updatedAt = object.getUpdatedAt();

					DataHandle.setLastUpdatedDate(updatedAt);
					Debug.debug("PacksController-PacksGetCallback", "This date: "
							+ updatedAt.toString());
					// "order" lists the pack names. Each name is also a key whose object carries
					// updated_at, object_ID, puzzle_count, an optional is_locked and a "puzzles"
					// array.
					JSONArray packs_names = packsJSONObject
							.getJSONArray("order");

					for (int i = 0; i < packs_names.length(); i++) {
						PackModel packModel = null;
						String pack_name = packs_names.getString(i);
						String updated_at = packsJSONObject.getJSONObject(
								pack_name).getString("updated_at");
						String object_ID = packsJSONObject.getJSONObject(
								pack_name).getString("object_ID");

						// Looks up the stored row for this pack; packModel stays null when the
						// pack is not in the database yet.
						DatabaseAdapter mDatabaseAdapter = new DatabaseAdapter(
								mContext);
						Cursor c = mDatabaseAdapter.getValueFromTable("packs",
								new String[] { "pack_name", pack_name });
						if (c != null && c.moveToFirst()) {
							do {
								packModel = new PackModel(
										c.getString(PACK_NAME),
										c.getInt(PUZZLE_COUNT),
										(c.getInt(IS_LOCKED) == 1) ? (true)
												: (false),
										c.getString(UPDATED_AT),
										c.getString(OBJECT_ID));
								packModel.userNotPlayedCount = mDatabaseAdapter
										.getCountFromTable(
												packModel.packName,
												new String[] { "is_locked", "0", "user_answer", "" });

								packModel.lockedCount = mDatabaseAdapter
										.getCountFromTable(packModel.packName,
												new String[] { "is_locked", "1" });
							} while (c.moveToNext());
						}
						if (c != null)
							c.close();
						mDatabaseAdapter.close();
						// This branch handles a pack unknown locally. It creates the table,
						// inserts the pack row, then fetches the puzzle content.
						if (packModel == null) {
							Debug.debug("PacksController-checkUpdate", "Database not found "
									+ pack_name);
							mDatabaseAdapter.checkAndCreatePackTable(pack_name);
							int puzzle_count = packsJSONObject.getJSONObject(
									pack_name).getInt("puzzle_count");
							boolean pack_is_locked = false;
							// is_locked is optional in the index; if reading it throws, the pack
							// is stored unlocked.
							try {
								pack_is_locked = packsJSONObject.getJSONObject(
										pack_name).getBoolean("is_locked");
							} catch (Exception e1) {
								e1.printStackTrace();
							}

							mDatabaseAdapter = new DatabaseAdapter(mContext);
							mDatabaseAdapter.insertToTable("packs",
									getPackContentValues(pack_name,
											puzzle_count, pack_is_locked,
											updated_at, object_ID));
							mDatabaseAdapter.close();

							// This array carries each puzzle's name, lock and picture-clue flags;
							// the puzzle bodies come from the pack's own server object fetched
							// next.
							JSONArray puzzlesJSONArray = packsJSONObject
									.getJSONObject(pack_name).getJSONArray(
											"puzzles");

							// Each pack has its own "Packs" object found by packName; the root
							// object is the one with isRoot set.
							ParseQuery puzzlesQuery = new ParseQuery("Packs");
							puzzlesQuery.whereEqualTo("packName", pack_name);

							// The number of packs in "order" is passed on, so packSynced can tell
							// when every pack is synced.
							puzzlesQuery.getFirstInBackground(new PackPuzzlesGetCallback(
									pack_name, puzzlesJSONArray,
									progressDialog, packs_names.length()));

						}
						// The pack on the server is newer than the stored one
						else if (IsTimeGreaterThan(updated_at,
								packModel.updatedAt)) {
							Debug.debug("PacksController-PacksGetCallback-done", pack_name
									+ " is updating!");
							// The pack row takes the server's count, time and object ID before the
							// puzzles are fetched, so a later sync sees this pack as current.
							int puzzle_count = packsJSONObject.getJSONObject(
									pack_name).getInt("puzzle_count");
							boolean pack_is_locked = false;
							mDatabaseAdapter = new DatabaseAdapter(mContext);
							mDatabaseAdapter
									.updateTableValue(
											"packs",
											new String[] { "pack_name",
													pack_name },
											new String[] {
													"puzzle_count",
													puzzle_count + "",
													"is_locked",
													pack_is_locked + "",
													"updated_at", updated_at,
													"object_ID", object_ID });
							mDatabaseAdapter.close();
							JSONArray puzzlesJSONArray = packsJSONObject
									.getJSONObject(pack_name).getJSONArray(
											"puzzles");

							ParseQuery puzzlesQuery = new ParseQuery("Packs");
							puzzlesQuery.whereEqualTo("packName", pack_name);

							puzzlesQuery.getFirstInBackground(new PackPuzzlesGetCallback(
									pack_name, puzzlesJSONArray,
									progressDialog, packs_names.length()));

						} else {
							Debug.debug("PacksController-PacksGetCallback-done",
									pack_name + " don't need to update!");
							// Counted at once, in this loop; the fetched packs are counted later
							// from their callbacks, so completion waits for the slowest download.
							packSynced(progressDialog, packs_names.length());
						}
					}
				} catch (JSONException e1) {
					// A JSON error ends the loop, and the packs after it in "order" are neither
					// stored nor counted.
					e1.printStackTrace();
					Debug.debug("PacksController-checkUpdate", "Parse JSON error?");
				}
			} else {
				// A failed root query writes nothing and cancels the dialog when there is one.
				e.printStackTrace();
				if (progressDialog != null) {
					progressDialog.cancel();
				}
				Debug.debug("PacksController-checkUpdate", "Error?");
			}

		}
	}

	/**
	 * Writes one pack's puzzles. It holds the pack name and the per-puzzle flags from the index,
	 * plus the dialog and the total pack count that packSynced needs.
	 */
	private class PackPuzzlesGetCallback extends GetCallback {
		String pack_name;
		JSONArray puzzlesJSONArray;
		ProgressDialog progressDialog;
		int packsCount;

		public PackPuzzlesGetCallback(String pack_name,
				JSONArray puzzlesJSONArray, ProgressDialog progressDialog,
				int packsCount) {
			this.pack_name = pack_name;
			this.puzzlesJSONArray = puzzlesJSONArray;
			this.progressDialog = progressDialog;
			this.packsCount = packsCount;
		}

		@SuppressLint("NewApi")
		@Override
		public void done(ParseObject object, ParseException e) {
			if (e == null) {
				Debug.debug("PacksController-packPuzzlesGetCallback-done", "Ready to download");
				byte[] temp = Base64.decode(object.getString("data"),
						Base64.DEFAULT);
				Debug.debug("PacksController-PackPuzzlesGetCallbac-done", temp.length + "");
				Compressor decompressor = new Compressor();
				String stringDecompressed = decompressor
						.decompressToString(temp);
				DatabaseAdapter mDatabaseAdapter = new DatabaseAdapter(
						mContext);
				// Creates the pack's table if it is absent, because a refreshed pack can arrive
				// here before its table exists.
				mDatabaseAdapter.checkAndCreatePackTable(pack_name);
				try {
					JSONObject puzzlesJSONObject = new JSONObject(
							stringDecompressed);
					// Walks the index's puzzle list and looks up each body by name in the
					// downloaded object; a name missing from that object throws JSONException,
					// which ends the loop.
					for (int j = 0; j < puzzlesJSONArray.length(); j++) {
						String puzzle_name = puzzlesJSONArray.getJSONObject(j)
								.getString("puzzle_name");
						boolean is_locked = puzzlesJSONArray.getJSONObject(j)
								.getBoolean("is_locked");
						boolean has_picture_clues = puzzlesJSONArray
								.getJSONObject(j).getBoolean(
										"has_picture_clues");
						JSONObject puzzleJSONObject = puzzlesJSONObject
								.getJSONObject(puzzle_name);

						int count = mDatabaseAdapter.getCountFromTable(
								pack_name, new String[] { "puzzle_name",
										puzzle_name });
						Debug.debug("PacksController-packPuzzlesGetCallback-done", "Count "
								+ count);
						switch (count) {
						// A new row takes its lock and clue flags from the index, with an empty
						// answer, time 0 and score -1.
						case 0:
							mDatabaseAdapter.insertToTable(
									pack_name,
									getPackPuzzleContentValues(
											puzzle_name,
											Base64
													.encodeToString(
															puzzleJSONObject
																	.toString()
																	.getBytes(),
															Base64.DEFAULT),
											is_locked, "", 0, -1,
											has_picture_clues, false));
							break;
						case 1:
							// An existing row gets new data and flags while keeping the player's
							// answer, time and score.
							mDatabaseAdapter.updateTableValue(
									pack_name,
									new String[] { "puzzle_name", puzzle_name },
									new String[] {
											"puzzle_data",
											Base64.encodeToString(puzzleJSONObject
													.toString().getBytes(),
													Base64.DEFAULT),
											"has_picture_clues",
											has_picture_clues ? "1" : "0",
											"is_locked",
											is_locked ? "1" : "0" });
							break;
						default:
							Debug.debug("PacksController-packPuzzlesGetCallback-done",
									"What??");
							break;
						}
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
					Debug.debug("PacksController-MyGetCallback-done", "Error!");
				}
				mDatabaseAdapter.close();

				// Runs after the catch as well, so the pack is counted once its object has been
				// handled, even if parsing stopped partway.
				packSynced(progressDialog, packsCount);
			} else {
				// A failed download is not counted, so packsSynced stays below the total for this
				// sync.
				if (progressDialog != null) {
					progressDialog.cancel();
				}
				Debug.debug("PacksController-checkUpdate", "Download pack puzzle failed");
			}
		}
	}

	/**
	 * Called once for each pack in "order", when it is found up to date or its puzzles are stored,
	 * whatever their order. Progress is counted per pack: for 4 packs each is 25. Once every pack
	 * is synced, needUpdated is cleared and, unless this is a background sync (null dialog), the
	 * dialog closes and PacksActivity opens.
	 */
	private void packSynced(ProgressDialog progressDialog, int packsCount) {
		packsSynced++;
		if (progressDialog != null) {
			progressDialog.incrementProgressBy((int) ((1 / (float) packsCount) * 100));
		}
		if (packsSynced == packsCount) {
			DataHandle.setNeedUpdated(false);
			if (progressDialog != null) {
				progressDialog.dismiss();
				Intent intent = new Intent(mContext, PacksActivity.class);
				mContext.startActivity(intent);
			}
		}
	}

	/**
	 * Only logs a failed file download; on success it does nothing with the bytes.
	 */
	private class PictureCluesFileDownloadGetCallback extends GetDataCallback {

		public PictureCluesFileDownloadGetCallback() {
		}

		@Override
		public void done(byte[] data, ParseException e) {
			if (e != null) {
				e.printStackTrace();
				Debug.debug("PacksController-PictureCluesFileDownloadGetCallback", "Download file error");
			}
		}
	}

	/**
	 * Starts an asynchronous lookup of the purchased item by objectId; PurchasedGetCallback does
	 * all the storing and UI refresh later.
	 */
	public void getPurchasedItem(String itemId, ProgressDialog progressDialog) {
		Debug.debug("PacksController-getPurchasedItem", "Go into here.");
		Debug.debug("PacksController-getPurchasedItem", "item id = " + itemId);
		// Fetch the purchased item from the server
		ParseQuery itemQuery = new ParseQuery("PurchasedItem");
		itemQuery.whereEqualTo("objectId", itemId);

		itemQuery.getFirstInBackground(new PurchasedGetCallback(progressDialog));
	}

	// === ContentValues Implement ===
	private ContentValues getPackContentValues(String pack_name,
			int puzzle_count, boolean is_locked, String updated_at,
			String object_ID) {
		// Builds a "packs" row. The lock is stored as 1 or 0 so the readers' == 1 test maps it
		// back to a boolean.
		ContentValues contentValues = new ContentValues();
		contentValues.put("pack_name", pack_name);
		contentValues.put("puzzle_count", puzzle_count);
		contentValues.put("is_locked", is_locked ? 1 : 0);
		contentValues.put("updated_at", updated_at);
		contentValues.put("object_ID", object_ID);

		return contentValues;
	}

	private ContentValues getPackPuzzleContentValues(String puzzle_name,
			String puzzle_data, boolean is_locked, String user_answer,
			int time_used, int score, boolean has_picture_clues,
			boolean is_get_reward) {
		// Builds a puzzle row. is_checked_answer and is_get_reward always start at 0, and flags
		// are stored as 1 or 0 as the readers expect.
		ContentValues contentValues = new ContentValues();
		contentValues.put("puzzle_name", puzzle_name);
		contentValues.put("puzzle_data", puzzle_data);
		contentValues.put("is_locked", is_locked ? 1 : 0);
		contentValues.put("user_answer", user_answer);
		contentValues.put("time_used", time_used);
		contentValues.put("score", score);
		contentValues.put("has_picture_clues", has_picture_clues ? 1 : 0);
		contentValues.put("is_checked_answer", 0);
		contentValues.put("is_get_reward", 0);

		return contentValues;
	}

}
