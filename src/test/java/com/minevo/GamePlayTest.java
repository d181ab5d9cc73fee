/*
 * Plays the sample store's puzzles on the game screen in portrait, and in landscape for one test,
 * through Player's taps, keys and gestures. Each test then checks the board's fields, the screen's
 * texts, drawn pixels and what PacksController has stored. open rebuilds the game activity and
 * refreshes board and answers, so reopening a puzzle shows what survived leaving it. Native
 * graphics mode lets colorOf and iconColor read pixels from a real drawing.
 */
package com.minevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.minevo.controllers.PacksController;
import com.minevo.game.BoardView;
import com.minevo.game.GameActivity;
import com.minevo.game.R;
import com.minevo.models.PuzzleModel;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Playing a puzzle of the sample store in portrait. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GamePlayTest {
	private ActivityController<GameActivity> controller;
	private GameActivity game;
	private BoardView board;
	private String[][] answers;

	@Before
	public void openPuzzle() {
		Phone.firstRun();
		open("Starter 1");
	}

	private void open(String puzzle) {
		controller = Player.open("Starter", puzzle);
		game = controller.get();
		board = Player.board(game);
		answers = model().puzzle.answers;
	}

	private PuzzleModel model() {
		return Player.field(game, "puzzleModel");
	}

	/**
	 * Reads the puzzle back from the pack store rather than the in-memory model, so the tests see
	 * what was saved.
	 */
	private PuzzleModel stored() {
		return new PacksController(game).getPackPuzzle("Starter", model().puzzleName);
	}

	private String wrong(int row, int column) {
		// Always returns a letter that differs from the answer: Q, or Z when the answer is Q.
		return answers[row][column].equals("Q") ? "Z" : "Q";
	}

	private void menu(int item, int choice) {
		Phone.selectMenuItem(game, item);
		// A negative choice is for items that open no list dialog. Otherwise the given row of the
		// newest dialog is clicked.
		if (choice >= 0) {
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(choice);
		}
		Phone.draw(game);
	}

	private void click(int id) {
		game.findViewById(id).performClick();
		Phone.draw(game);
	}

	private void answer(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		Phone.draw(game);
	}

	private String dialogMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** The colour the player sees in a corner of the square. */
	private int colorOf(int row, int column) {
		Bitmap screen = Phone.draw(game);
		int[] at = new int[2];
		board.getLocationInWindow(at);
		RectF square = Player.square(game, row, column);
		// Square rects are in board coordinates, so the board's window position is added. The
		// pixel sampled sits 2 in from the square's bottom-right corner.
		return screen.getPixel(at[0] + (int) square.right - 2, at[1] + (int) square.bottom - 2);
	}

	private int iconColor(int id) {
		return Phone.imageColor(game.findViewById(id));
	}

	private String clueBar() {
		return Player.field(Player.field(game, "clueView"), "clueText").toString();
	}

	private String text(int id) {
		return ((TextView) game.findViewById(id)).getText().toString();
	}

	@Test
	public void keysTapsAndGesturesPlayTheBoard() {
		PuzzleModel.Puzzle puzzle = Player.<PuzzleModel>field(game, "puzzleModel").puzzle;
		assertEquals("Starter 1", text(R.id.puzzle_title));
		assertEquals("1. Across: " + puzzle.gQuestionsAcross.get(1), clueBar());

		// A correct letter at (0,0) moves the cursor to column 1 and scores 100.
		Player.type(game, answers[0][0]);
		assertEquals(answers[0][0], board.text[0][0]);
		assertEquals(1, board.activeX);
		assertEquals("Score: 100", text(R.id.score));
		Player.type(game, "Q");
		assertEquals("Q", board.text[0][1]);
		Player.type(game, "-");
		// The first delete steps back to the Q and the second clears it and moves to column 0. The
		// "+" then blanks (0,0) and moves on, taking the score back to 0.
		Player.type(game, "-");
		assertEquals("", board.text[0][1]);
		assertEquals(0, board.activeX);
		Player.type(game, "+");
		assertEquals("", board.text[0][0]);
		assertEquals(1, board.activeX);
		assertEquals("Score: 0", text(R.id.score));

		// Tapping row 4, column 5 shows the across clue numbered at (4,4), where that word starts.
		// A second tap on the same square switches to the down clue numbered at (4,5).
		Player.tapSquare(game, 4, 5);
		assertEquals(5, board.activeX);
		assertEquals(4, board.activeY);
		assertEquals(puzzle.layout[4][4] + ". Across: " + puzzle.gQuestionsAcross.get(puzzle.layout[4][4]), clueBar());
		Player.tapSquare(game, 4, 5);
		assertEquals(puzzle.layout[4][5] + ". Down: " + puzzle.gQuestionsDown.get(puzzle.layout[4][5]), clueBar());

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("00:00:02", text(R.id.timer));

		float size = Player.square(game, 0, 0).width();
		// The fingers start at x 100 and 120. The second moving 30 outward spreads them to 50
		// apart and enlarges the squares. The first moving 10 inward brings them to 10 apart and
		// shrinks the squares.
		Player.pinch(game, 100, 100, 0, 30);
		assertTrue(Player.square(game, 0, 0).width() > size);
		size = Player.square(game, 0, 0).width();
		Player.pinch(game, 100, 100, 10, 0);
		assertTrue(Player.square(game, 0, 0).width() < size);
		float left = Player.square(game, 0, 0).left;
		// A one-finger drag of 30 to the left shifts the board left by 30, within half a pixel.
		Player.touch(game, board, MotionEvent.ACTION_DOWN, 100, 100);
		Player.touch(game, board, MotionEvent.ACTION_MOVE, 70, 100);
		assertEquals(left - 30, Player.square(game, 0, 0).left, 0.5f);
	}

	@Test
	@Config(qualifiers = "land")
	public void landscapeListsTheCluesBesideTheBoard() {
		PuzzleModel.Puzzle puzzle = model().puzzle;
		ListView list = game.findViewById(R.id.allCluesListView);
		List<String> rows = Player.field(Player.field(board, "listCluesView"), "allCluesList");
		int down = rows.indexOf(" Down ");
		assertEquals(" Across ", rows.get(0));
		assertEquals("1. " + puzzle.gQuestionsAcross.get(1), rows.get(1));
		// The rows are the " Across " header, the across clues, the " Down " header and the down
		// clues, which is two more than the clue count.
		assertEquals(puzzle.AcrossArray.size() + puzzle.DownArray.size() + 2, rows.size());

		// Position down + 1 holds the first down clue, so down + 2 holds the second one. Clicking
		// it moves the cursor to the start of that word and greys the row.
		list.performItemClick(null, down + 2, down + 2);
		Phone.draw(game);
		assertEquals(puzzle.DownArray.get(1)[0], board.activeX);
		assertEquals(puzzle.DownArray.get(1)[1], board.activeY);
		assertEquals(Color.GRAY, rowColor(list, down + 2));

		Player.tapSquare(game, 4, 4);
		// The greyed row is the down clue numbered at (4,4), placed through DownIndices after the
		// " Down " header.
		assertEquals(Color.GRAY, rowColor(list, down + 1 + puzzle.DownIndices.get(puzzle.layout[4][4])));
	}

	private static int rowColor(ListView list, int position) {
		return ((ColorDrawable) list.getAdapter().getView(position, null, list).getBackground()).getColor();
	}

	@Test
	public void hintsRevealASquareOrAWord() {
		// The hint icon reveals (0,0), where the cursor starts. Menu choice 0 then reveals (0,1),
		// and choice 1 reveals the whole across word through (4,4), columns 4 to 6, leaving (5,4)
		// empty.
		click(R.id.hintsIcon);
		assertEquals(answers[0][0], board.text[0][0]);
		menu(R.id.menu_hints, 0);
		assertEquals(answers[0][1], board.text[0][1]);

		Player.tapSquare(game, 4, 4);
		menu(R.id.menu_hints, 1);
		for (int column = 4; column <= 6; column++) {
			assertEquals(answers[4][column], board.text[4][column]);
		}
		assertEquals("", board.text[5][4]);
	}

	@Test
	public void checkMarksWrongLettersRedAndStoresTheScore() {
		Player.type(game, wrong(0, 0));
		Player.tapSquare(game, 4, 4);
		Player.type(game, wrong(4, 4));
		Player.type(game, answers[4][5]);
		// Choice 0 checks only the word at the cursor, so wrong (4,4) turns red and wrong (0,0)
		// stays white. The stored score is 100, from correct (4,5) alone. Choice 1 checks the
		// whole puzzle and reddens (0,0).
		menu(R.id.menu_check_answers, 0);
		assertEquals(Color.RED, colorOf(4, 4));
		assertEquals(Color.WHITE, colorOf(0, 0));
		assertTrue(stored().isCheckedAnswers);
		assertEquals(100, stored().score);

		menu(R.id.menu_check_answers, 1);
		assertEquals(Color.RED, colorOf(0, 0));
	}

	@Test
	public void checkIconChecksTheWholePuzzleOnce() {
		Player.type(game, wrong(0, 0));
		click(R.id.checkIcon);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Do you really want to check answers?", dialogMessage());
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(Color.RED, colorOf(0, 0));
		assertTrue(stored().isCheckedAnswers);

		click(R.id.checkIcon);
		// After a confirmed check, the icon opens no new dialog.
		assertTrue(confirm == ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void jumpTextTogglesAndIsKept() {
		int on = iconColor(R.id.jumpTextIcon);
		Player.tapSquare(game, 0, 1);
		Player.type(game, "A");
		Player.tapSquare(game, 0, 0);
		// With jump text on, typing at (0,0) skips the filled (0,1) and lands on column 2. With it
		// off, the cursor lands on column 1.
		Player.type(game, "B");
		assertEquals(2, board.activeX);

		click(R.id.jumpTextIcon);
		assertEquals("Disable jump text...", ShadowToast.getTextOfLatestToast());
		assertTrue(iconColor(R.id.jumpTextIcon) != on);
		Player.tapSquare(game, 0, 0);
		Player.type(game, "B");
		assertEquals(1, board.activeX);

		menu(R.id.jump_letter, -1);
		assertEquals("Enable jump text...", ShadowToast.getTextOfLatestToast());
		assertEquals(on, iconColor(R.id.jumpTextIcon));
		click(R.id.jumpTextIcon);
		controller.pause().stop().destroy();
		open("Starter 1");
		// The setting made before leaving is still off after reopening.
		assertTrue(iconColor(R.id.jumpTextIcon) != on);

		click(R.id.pictureIcon);
		assertEquals("Picture clues coming soon!", dialogMessage());
	}

	@Test
	public void leavingStoresAnswersTimeAndScore() {
		Player.type(game, answers[0][0]);
		Player.type(game, answers[0][1]);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		controller.pause().stop();
		// Three seconds of play are stored. The 60 seconds spent stopped are not counted, so one
		// more second shows 4, and after reopening 5.
		assertEquals(3, stored().timeUsed);
		assertEquals(200, stored().score);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		controller.restart().resume();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("00:00:04", text(R.id.timer));
		controller.pause().stop().destroy();

		open("Starter 1");
		assertEquals(answers[0][1], board.text[0][1]);
		assertEquals("Score: 200", text(R.id.score));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("00:00:05", text(R.id.timer));
	}

	@Test
	public void rewardsAndTheCongratulationComeOnceAcrossVisits() {
		// Fills the first 50 answer squares in row order, and the 5000-point reward toast appears
		// at 50 × 100.
		for (int row = 0, filled = 0; filled < 50; row++) {
			for (int column = 0; column < 15 && filled < 50; column++) {
				if (!answers[row][column].isEmpty()) {
					Player.tapSquare(game, row, column);
					Player.type(game, answers[row][column]);
					filled++;
				}
			}
		}
		assertEquals("Reward for reaching 5000 points!", ShadowToast.getTextOfLatestToast());
		controller.pause().stop().destroy();
		open("Starter 1");
		// Reopening shows no new toast, so that reward is not given twice.
		assertEquals(1, ShadowToast.shownToastCount());

		menu(R.id.menu_hints, 2);
		// Menu choice 2 completes the puzzle, shows the final score and two more toasts. Reopening
		// afterwards shows neither toasts nor the congratulation again.
		assertEquals("Congratulations! Your score: 14400", dialogMessage());
		assertEquals(3, ShadowToast.shownToastCount());
		assertEquals(111, stored().isGetReward);
		answer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(stored().isCheckedAnswers);
		assertEquals(14400, stored().score);
		AlertDialog congratulation = ShadowAlertDialog.getLatestAlertDialog();
		controller.pause().stop().destroy();
		open("Starter 1");
		assertEquals(3, ShadowToast.shownToastCount());
		assertEquals(congratulation, ShadowAlertDialog.getLatestAlertDialog());

		open("Starter 2");
		menu(R.id.menu_hints, 2);
		// On Starter 2, the negative answer to the congratulation closes the game.
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(game.isFinishing());
	}
}
