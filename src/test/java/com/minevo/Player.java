/*
 * Acts for a player on GameActivity. Private fields are read by reflection to find each square's
 * rect on the board and each key's rect on the keyboard. Taps and gestures are sent as
 * MotionEvents at the centres of those rects. touch redraws after each event through Phone.draw,
 * so what the event posted runs, while pinch draws once at the end.
 */
package com.minevo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.minevo.game.BoardView;
import com.minevo.game.GameActivity;

import java.lang.reflect.Field;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** What a player does on the game screen: taps, keys and gestures, each followed by a redraw. */
public final class Player {
	private Player() {
	}

	/**
	 * setup runs the activity through its start, and the first draw lets the looper run what
	 * layout and drawing posted before the test acts.
	 */
	public static ActivityController<GameActivity> open(String pack, String puzzle) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameActivity.class)
				.putExtra("pack_name", pack).putExtra("puzzle_name", puzzle);
		ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class, intent).setup();
		Phone.draw(game.get());
		return game;
	}

	@SuppressWarnings("unchecked")
	public static <T> T field(Object owner, String name) {
		try {
			// getDeclaredField looks only at the owner's own class, not its superclasses. A wrong
			// name fails the test as an AssertionError.
			Field field = owner.getClass().getDeclaredField(name);
			field.setAccessible(true);
			return (T) field.get(owner);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	public static BoardView board(GameActivity game) {
		return field(game, "boardView");
	}

	public static RectF square(GameActivity game, int row, int column) {
		// The rects are indexed by row, then column, in the board view's coordinates.
		return Player.<RectF[][]>field(board(game), "board")[row][column];
	}

	public static void tapSquare(GameActivity game, int row, int column) {
		RectF square = square(game, row, column);
		// A tap is a down and an up at the same centre, with no move between them.
		touch(game, board(game), MotionEvent.ACTION_DOWN, square.centerX(), square.centerY());
		touch(game, board(game), MotionEvent.ACTION_UP, square.centerX(), square.centerY());
	}

	/** Presses a key of the on-screen keyboard: a letter, "+" (space) or "-" (delete). */
	public static void type(GameActivity game, String key) {
		View keyboard = field(game, "keyboardView");
		String[][] keys = field(keyboard, "keys");
		RectF[][] rects = field(keyboard, "keysRect");
		for (int i = 0; i < keys.length; i++) {
			for (int j = 0; j < keys[i].length; j++) {
				// The first key whose label matches is pressed. A label with no key fails the
				// test.
				if (keys[i][j].equals(key)) {
					touch(game, keyboard, MotionEvent.ACTION_DOWN, rects[i][j].centerX(), rects[i][j].centerY());
					touch(game, keyboard, MotionEvent.ACTION_UP, rects[i][j].centerX(), rects[i][j].centerY());
					return;
				}
			}
		}
		throw new AssertionError(key);
	}

	public static void touch(Activity activity, View view, int action, float x, float y) {
		MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
		Phone.draw(activity);
	}

	/** A two-finger gesture on the board: the fingers start 20 apart, then move by dx0 and dx1. */
	public static void pinch(GameActivity game, float x, float y, float dx0, float dx1) {
		BoardView board = board(game);
		touch(game, board, MotionEvent.ACTION_DOWN, x, y);
		// The pointer index 1 is packed into the action, so the second finger comes down 20 to the
		// right. For example, pinch(100, 100, 0, 30) puts fingers at 100 and 120, then moves them
		// to 100 and 150.
		twoFingers(board, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), y, x, x + 20);
		twoFingers(board, MotionEvent.ACTION_MOVE, y, x + dx0, x + 20 + dx1);
		Phone.draw(game);
	}

	private static void twoFingers(View view, int action, float y, float x0, float x1) {
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
		for (int i = 0; i < 2; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = i == 0 ? x0 : x1;
			coords[i].y = y;
		}
		// Both pointers get ids that match their index, with both precisions 1 and all flags 0.
		MotionEvent event = MotionEvent.obtain(0, 0, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}
}
