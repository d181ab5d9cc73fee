/*
 * Opens a pack's puzzle grid after a first run on the sample store and checks the cells, what a
 * tap on them starts, and the help and share screens the menus open. Cells are built straight from
 * the grid's adapter. Button colours come from the first pixel of each cell's "bg" image, which
 * needs native graphics.
 */
package com.minevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.minevo.game.GameActivity;
import com.minevo.game.HelpActivity;
import com.minevo.game.MyFacebookActivity;
import com.minevo.game.PuzzlesActivity;
import com.minevo.game.R;
import com.minevo.models.DataHandle;
import com.minevo.models.PuzzleModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/** A pack's puzzle grid, and the help and share screens that the menus open. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PuzzlesGridTest {

	@Before
	public void firstRun() {
		Phone.firstRun();
	}

	private static PuzzlesActivity grid(String pack) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PuzzlesActivity.class).putExtra("pack_name", pack);
		return Robolectric.buildActivity(PuzzlesActivity.class, intent).setup().get();
	}

	private static View cell(PuzzlesActivity grid, int position) {
		GridView cells = grid.findViewById(R.id.grid);
		// A null convertView makes the adapter build a new, unattached cell for that position.
		return cells.getAdapter().getView(position, null, cells);
	}

	private static View tapCell(PuzzlesActivity grid, int position) {
		View cell = cell(grid, position);
		((GridView) grid.findViewById(R.id.grid)).performItemClick(cell, position, position);
		return cell;
	}

	private static int buttonColor(View cell) {
		return Phone.imageColor(cell.findViewById(R.id.bg));
	}

	private static Intent menu(Activity activity, int item) {
		Phone.selectMenuItem(activity, item);
		// Each call takes the intent the menu item started off the queue.
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void cellsShowTitlesOnColouredButtonsAndLocks() {
		PuzzlesActivity starter = grid("Starter");
		View first = tapCell(starter, 0);
		assertEquals("Starter 1", ((TextView) first.findViewById(R.id.fg)).getText().toString());
		assertEquals(View.GONE, first.findViewById(R.id.locked).getVisibility());
		Intent play = shadowOf(starter).getNextStartedActivity();
		assertEquals(GameActivity.class.getName(), play.getComponent().getClassName());
		assertEquals("Starter", play.getStringExtra("pack_name"));
		assertEquals("Starter 1", play.getStringExtra("puzzle_name"));
		View second = cell(starter, 1);
		// The first two cells' buttons show different colours, given as full ARGB values.
		assertEquals(0xFFFFE066, buttonColor(first));
		assertEquals(0xFFFF7A7A, buttonColor(second));

		PuzzlesActivity bonus = grid("Bonus");
		// A locked cell shows its lock and asks to buy. Answering no and idling starts no screen.
		View locked = tapCell(bonus, 0);
		assertEquals(View.VISIBLE, locked.findViewById(R.id.locked).getVisibility());
		assertEquals("Do you want to buy it?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Phone.idle();
		assertNull(shadowOf(bonus).getNextStartedActivity());
	}

	@Test
	public void helpOpensFromBothMenus() {
		Intent help = menu(grid("Starter"), R.id.menu_help);
		assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());
		// The game screen's menu leads to the same help screen as the grid's menu.
		assertEquals(HelpActivity.class.getName(), menu(Player.open("Starter", "Starter 1").get(), R.id.menu_help).getComponent().getClassName());

		HelpActivity screen = Robolectric.buildActivity(HelpActivity.class, help).setup().get();
		assertTrue(((TextView) screen.findViewById(R.id.tv_help)).getText().toString().startsWith("How to play"));
	}

	@Test
	public void shareHandsTheSheetTheLastPlayedScore() {
		assertEquals(MyFacebookActivity.class.getName(), menu(grid("Starter"), R.id.menu_share).getComponent().getClassName());
		// Playing Starter 2 makes it the last played puzzle, and one correct letter gives it a
		// score of 100. The game is paused, as when the share screen covers it.
		ActivityController<GameActivity> game = Player.open("Starter", "Starter 2");
		assertEquals(MyFacebookActivity.class.getName(), menu(game.get(), R.id.menu_share).getComponent().getClassName());
		String first = Player.<PuzzleModel>field(game.get(), "puzzleModel").puzzle.answers[0][0];
		Player.type(game.get(), first);
		game.get().findViewById(R.id.shareIcon).performClick();
		game.pause();

		// The share screen is built from the intent the share icon started. It starts a chooser
		// wrapping a plain-text send whose text ends with that puzzle's name and score, then
		// finishes.
		MyFacebookActivity share = Phone.follow(game.get(), MyFacebookActivity.class);
		Intent chooser = shadowOf(share).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(DataHandle.SHARE_TITLE, send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(DataHandle.SHARE_CONTENT + "\nStarter 2 - Score: 100", send.getStringExtra(Intent.EXTRA_TEXT));
		assertTrue(share.isFinishing());
	}
}
