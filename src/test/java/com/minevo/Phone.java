package com.minevo;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;

import com.minevo.controllers.Compressor;
import com.minevo.game.MainActivity;
import com.minevo.game.PacksActivity;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;
import java.util.zip.DeflaterOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;

/** What the phone does around the game in the tests: its looper, its screen and its server. */
public final class Phone {
	public static final String SAMPLE_STORE = System.getProperty("parse.server");

	private Phone() {
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds, as background answers arrive. */
	public static void waitFor(BooleanSupplier condition) {
		long deadline = System.currentTimeMillis() + 20000;
		while (true) {
			idle();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < deadline);
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Starts the activity that the given one asked for, as the phone would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T follow(Activity from, Class<T> expected) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no activity started", intent);
		assertTrue(intent.getComponent().getClassName(), intent.getComponent().getClassName().equals(expected.getName()));
		return Robolectric.buildActivity(expected, intent).setup().get();
	}

	/** A first run on the current store, ending on the pack list. */
	public static PacksActivity firstRun() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		return follow(main, PacksActivity.class);
	}

	/** Draws the activity's window as the screen does, then runs what the drawing posted. */
	public static Bitmap draw(Activity activity) {
		idle();
		View decor = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		idle();
		return bitmap;
	}

	/** Picks an item of the activity's options menu, as the menu key and a tap do. */
	public static void selectMenuItem(Activity activity, int item) {
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		activity.onOptionsItemSelected(menu.findItem(item));
	}

	/** The colour of an image view's picture. */
	public static int imageColor(ImageView view) {
		return ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(0, 0);
	}

	public static JSONObject readStore(String path) throws Exception {
		return new JSONObject(new String(Files.readAllBytes(Path.of(path)), StandardCharsets.UTF_8));
	}

	/** Points the Parse stand-in at a store written for the test. */
	public static void useStore(JSONObject store) throws Exception {
		Path file = Files.createTempFile("store", ".json");
		Files.write(file, store.toString().getBytes(StandardCharsets.UTF_8));
		System.setProperty("parse.server", file.toString());
	}

	/** The "data" of a store object, as the game reads it. */
	public static JSONObject data(JSONObject object) throws Exception {
		return new JSONObject(new Compressor().decompressToString(Base64.decode(object.getString("data"), Base64.DEFAULT)));
	}

	/** Packs JSON into a store object's "data": zlib, then Base64. */
	public static String pack(JSONObject json) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (DeflaterOutputStream deflater = new DeflaterOutputStream(out)) {
			deflater.write(json.toString().getBytes(StandardCharsets.UTF_8));
		}
		return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
	}

	/** The store object of the given class whose field has the value. */
	public static JSONObject find(JSONObject store, String className, String field, Object value) throws Exception {
		JSONArray objects = store.getJSONArray(className);
		for (int i = 0; i < objects.length(); i++) {
			if (value.equals(objects.getJSONObject(i).opt(field))) {
				return objects.getJSONObject(i);
			}
		}
		throw new AssertionError(field + " " + value);
	}
}
