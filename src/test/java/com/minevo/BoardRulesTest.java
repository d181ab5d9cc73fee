/*
 * Checks board rules on the sample store's "Starter 1" puzzle, reaching private fields through
 * Player: scoring, where the cursor lands after typing or deleting at a word's end, and restoring
 * saved answers.
 */
package com.minevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.minevo.game.BoardView;
import com.minevo.game.GameActivity;
import com.minevo.models.DataHandle;
import com.minevo.models.PuzzleModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The board's rules that play rests on: scoring, cursor moves and restoring answers. */
@RunWith(RobolectricTestRunner.class)
public class BoardRulesTest {
	private GameActivity game;
	private BoardView board;
	private PuzzleModel.Puzzle puzzle;

	@Before
	public void openPuzzle() {
		Phone.firstRun();
		game = Player.open("Starter", "Starter 1").get();
		board = Player.board(game);
		puzzle = Player.<PuzzleModel>field(game, "puzzleModel").puzzle;
		// With jump text off, a typed letter steps to the very next square instead of past filled
		// ones.
		DataHandle.setJumpText(false);
	}

	private void select(int x, int y) {
		board.setActiveSquare(x, y, true);
		Phone.draw(game);
	}

	@Test
	public void aSquareOfAnAcrossAndADownWordScoresOnce() {
		for (int i = 0; i < 3; i++) {
			board.text[0][i] = puzzle.answers[0][i];
		}
		// Three correct across squares give 300, or 100 each. Adding two down squares gives 500,
		// not 600, because square (0,0) belongs to both words and counts once.
		assertEquals(300, board.checkUserAnswers(0));
		for (int i = 1; i < 3; i++) {
			board.text[i][0] = puzzle.answers[i][0];
		}
		assertEquals(500, board.checkUserAnswers(0));
	}

	@Test
	public void typingAtAWordsEndMovesToTheNextWordAndWrapsAround() {
		// Column 2 of row 0 ends the first across word, so typing there lands on the start of the
		// second across word.
		select(2, 0);
		Player.type(game, "A");
		assertEquals(puzzle.AcrossArray.get(1)[0], board.activeX);
		assertEquals(puzzle.AcrossArray.get(1)[1], board.activeY);

		int[] last = puzzle.AcrossArray.get(puzzle.AcrossArray.size() - 1);
		select(last[0] + 2, last[1]);
		Player.type(game, "A");
		assertEquals(0, board.activeX);
		assertEquals(0, board.activeY);
	}

	@Test
	public void deleteAtTheFirstWordGoesToTheLastWordsEnd() {
		select(0, 0);
		Player.type(game, "-");
		// On a 15 by 15 board, deleting at the first square goes back to (14, 14).
		assertEquals(14, board.activeX);
		assertEquals(14, board.activeY);
	}

	@Test
	public void restoringAnswersTakesEmptyAndRefusesBadText() {
		board.text[0][0] = "A";
		assertTrue(board.restoreUserAnswers(""));
		// Malformed text is refused and leaves the letter typed before it in place.
		assertFalse(board.restoreUserAnswers("not answers"));
		assertEquals("A", board.text[0][0]);
	}
}
