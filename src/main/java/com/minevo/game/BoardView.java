package com.minevo.game;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minevo.models.DataHandle;
import com.minevo.models.PuzzleModel;

import java.io.File;

import org.json.JSONArray;

/**
 * Draws a 15 by 15 crossword grid with panning and pinch zoom, moves the typing cursor across and
 * down words, and scores and rewards filled answers. Layout values are -1 for black squares, 0 for
 * plain squares, and positive for clue-numbered squares.
 */
@SuppressLint("NewApi")
public class BoardView extends View implements View.OnTouchListener {

	/**
	 * Constructor
	 * 
	 * @param context
	 *            , the object of parent activity
	 * @param width
	 *            , the width of parent layout
	 * @param height
	 *            , the height of parent layout
	 */
	BoardView(Context context, int width, int height, ClueView clueView, PuzzleModel puzzleModel, LinearLayout pictureClueLayout, String pictureCluesPath, TextView scoreView) {

		// Call to super
		super(context);

		// Initialize board and text
		board = new RectF[squareNum][squareNum];
		// squareNum's initializer runs after super(context) and before this body, so the arrays
		// are 15 by 15.
		text = new String[squareNum][squareNum];
		checkedText = new boolean[squareNum][squareNum];

		// Initialize objects of class
		inactivePaint = new Paint();
		activePaint = new Paint();
		targetPaint = new Paint();
		blackPaint = new Paint();
		inCorrectPaint = new Paint();
		borderPaint = new Paint();
		textPaint = new Paint();
		smallNumberPaint = new Paint();
		listCluesView = null;
		numberOfFingers = 0;
		oldX = new float[2];
		oldY = new float[2];
		newX = new float[2];
		newY = new float[2];
		xChange = new int[2];
		yChange = new int[2];
		userTouchPictureClue = false;
		onTouchBoard = false;
		isMoved = false;
		allTexted = true;
		showPoped = 0;
		this.pictureClueLayout = pictureClueLayout;
		this.context = context;

		// Initialize color
		inactivePaint.setColor(Color.WHITE);
		activePaint.setColor(Color.YELLOW);
		targetPaint.setColor(Color.CYAN);
		blackPaint.setColor(Color.BLACK);
		inCorrectPaint.setColor(Color.RED);
		borderPaint.setColor(Color.BLACK);
		borderPaint.setStyle(Paint.Style.STROKE);
		textPaint.setColor(Color.BLACK);		
		smallNumberPaint.setColor(Color.BLACK);

		// Initialize parameters
		if (width > height) {
			// The smaller side sets the square size so the whole board fits. For 720 by 1280 with
			// 15 squares, the size is 48, padding X is 0 and padding Y is 280.
			minSquareSize = height / squareNum;
		} else {
			minSquareSize = width / squareNum;
		}
		currentSquareSize = minSquareSize;
		// Zoom can grow each square by at most 90 pixels.
		maxSquareSize = minSquareSize + 90;
		noZoomPaddingX = (width - (squareNum * minSquareSize)) / 2;
		noZoomPaddingY = (height - (squareNum * minSquareSize)) / 2;

		// Initialize squares of board
		for (int i = 0; i < squareNum; i++) {
			for (int j = 0; j < squareNum; j++) {

				// Construct board
				board[i][j] = new RectF(minSquareSize * j + noZoomPaddingX,
						minSquareSize * i + noZoomPaddingY, (j + 1)
								* minSquareSize + noZoomPaddingX, (i + 1)
								* minSquareSize + noZoomPaddingY);

				// Construct text
				text[i][j] = "";
				checkedText[i][j] = false;
			}
		}
		
		// Save the parameter size to this view
		this.height = height;
		this.width = width;
		this.clueView = clueView;
		this.puzzleModel = puzzleModel;
		
		
		setBackgroundColor(Color.BLACK);
		
		// store the path of picture clues
		this.pictureCluesPath = pictureCluesPath;

		// store the target score display view 
		this.scoreView = scoreView;
		
		showPoped = 0;
	}

	/**
	 * Method onDraw, draw the board
	 * 
	 * @param canvas
	 *            , main canvas panel
	 */
	public void onDraw(Canvas canvas) {

		// Find the range and direction of active squares
		// If the direction of active square is across
		Debug.debug("BoardView-setActiveText", "activeMinY = " + activeMinY
				+ " activeMinX = " + activeMinX);
		Debug.debug("BoardView-setActiveText", "activeY = " + activeY
				+ " activeX = " + activeX);
		
		// onDraw is where activeMinX/MaxX/MinY/MaxY, allTexted, centerX/centerY and checkedText
		// are computed. setBackText, setActiveText, reveal and handleMove read the values left by
		// the last draw.
		if (activeDirection) {
			// Find the leftmost black square
			for (activeMinX = activeX; activeMinX >= 0; activeMinX--) {
				if (puzzleModel.puzzle.layout[activeY][activeMinX] == -1) {
					break;
				}
			}

			// The scan stops on a black square or at -1, one step past the word, so this steps
			// back onto its first letter.
			activeMinX++;

			// Find the rightmost black square
			for (activeMaxX = activeX; activeMaxX < squareNum; activeMaxX++) {
				if (puzzleModel.puzzle.layout[activeY][activeMaxX] == -1) {
					break;
				}
			}

			// The scan stops on a black square or at squareNum, so this steps back onto the last
			// letter.
			activeMaxX--;

			activeMinY = activeMaxY = activeY;

		}
		else {

			// Find the topmost black square
			for (activeMinY = activeY; activeMinY >= 0; activeMinY--) {
				if (puzzleModel.puzzle.layout[activeMinY][activeX] == -1) {
					break;
				}
			}

			activeMinY++;

			// Find the bottommost black square
			for (activeMaxY = activeY; activeMaxY < squareNum; activeMaxY++) {
				if (puzzleModel.puzzle.layout[activeMaxY][activeX] == -1) {
					break;
				}
			}

			activeMaxY--;

			activeMinX = activeMaxX = activeX;
			
		}
		

		// Set the text of clue view
		if (activeDirection) {
			clueView.setClueText(puzzleModel.puzzle.layout[activeY][activeMinX]
					+ ". Across: "
					+ puzzleModel.puzzle.gQuestionsAcross
							.get(puzzleModel.puzzle.layout[activeY][activeMinX]));

		} else {
			clueView.setClueText(puzzleModel.puzzle.layout[activeMinY][activeX]
					+ ". Down: "
					+ puzzleModel.puzzle.gQuestionsDown
							.get(puzzleModel.puzzle.layout[activeMinY][activeX]));
		}
		
		// This is reset on every draw before the scan.
		allTexted = true;
		
		// Draw each square
		for (int i = 0; i < squareNum; i++) {

			for (int j = 0; j < squareNum; j++) {

				// Check whether all text are filled by user (for default 'allTexted' is true)
				if ((puzzleModel.puzzle.layout[i][j] != -1) && (text[i][j].equals(""))) {
					// A non-black square with an empty string means the grid is not fully filled.
					allTexted = false;
				}
				
				// Check whether current square contain center of board
				if((board[i][j].left <= (width / 2) && (width / 2) < board[i][j].right) && ((board[i][j].top <= (height /2)) && ((height /2) < board[i][j].bottom))) {
					// This records the square under the view centre. Pinch zoom uses it as the
					// pivot.
					centerX = j;
					centerY = i;
				}
				
				// If the answers are checked
				if (puzzleModel.isCheckedAnswers) {
					// If the user answer is wrong
					if (!puzzleModel.puzzle.answers[i][j].equals(text[i][j])) {
						// If this square should be check
						if (puzzleModel.checkedType == 2) {
							// With checkedType 2, every wrong square is marked. With checkedType
							// 1, only wrong squares in the active word are marked, and only when
							// the checked position lies inside that word. Nothing in this class
							// clears a mark.
							checkedText[i][j] = true;
						}
						else if (puzzleModel.checkedType == 1) {
							// If the direction of active square is across
							if (activeDirection) {
								if ((i == activeY) && (j >= activeMinX) && (j <= activeMaxX)) {
									if ((puzzleModel.checkedY == activeY) && (activeMinX <= puzzleModel.checkedX) && (activeMaxX >= puzzleModel.checkedX)) {
										checkedText[i][j] = true;
									}
								}
							}
							// If the direction of active square is down
							else {
								if ((j == activeX) && (i >= activeMinY) && (i <= activeMaxY)) {
									if ((puzzleModel.checkedX == activeX) && (activeMinY <= puzzleModel.checkedY) && (activeMaxY >= puzzleModel.checkedY)) {
										checkedText[i][j] = true;
									}
								}
							}
						}
						
					}
				}
				
				// If current square is active square
				if (activeX == j && activeY == i) {
					// The clue list is synced only once per touch or cursor move, because
					// onTouchBoard is reset right after.
					canvas.drawRect(board[i][j], activePaint);
					if (listCluesView != null) {
						// If the user touches the board
						if (onTouchBoard) {
							
							if (activeDirection) {
								listCluesView.setSelection(activeDirection, puzzleModel.puzzle.AcrossIndices
										.get(puzzleModel.puzzle.layout[activeY][activeMinX]));
							} else {
								listCluesView.setSelection(activeDirection, puzzleModel.puzzle.DownIndices
										.get(puzzleModel.puzzle.layout[activeMinY][activeX]));
							}
							onTouchBoard = false;
						}
					}
				}
				// If current square is black
				else if (puzzleModel.puzzle.layout[i][j] == -1) {

					canvas.drawRect(board[i][j], blackPaint);
				}

				// If the current squre's user answer is wrong, and it has an answer, and need checking
				else if (!puzzleModel.puzzle.answers[i][j].equals(text[i][j])
						&& !text[i][j].equals("")
						&& checkedText[i][j]) {
					// Red is used only for squares that are wrong, not empty and marked. The
					// active square and black squares take precedence.
					canvas.drawRect(board[i][j], inCorrectPaint);
				}
				// If the direction of active square is across
				else if (activeDirection) {

					// If current square is in the range of active squares
					if (i == activeY && activeMinX <= j && j <= activeMaxX) {

						canvas.drawRect(board[i][j], targetPaint);

					}
					else {
						
						canvas.drawRect(board[i][j], inactivePaint);
					}

				}
				// If the direction of active square is down
				else {

					// If current square is in the range of active squares
					if (j == activeX && activeMinY <= i && i <= activeMaxY) {

						canvas.drawRect(board[i][j], targetPaint);
					}
					else {
						
						canvas.drawRect(board[i][j], inactivePaint);
					}
				}
				

				// Draw the border of current square
				canvas.drawRect(board[i][j], borderPaint);

				// If current square is numeric
				if (puzzleModel.puzzle.layout[i][j] != 0
						&& puzzleModel.puzzle.layout[i][j] != -1) {

					// The clue number is 35% of the square size and sits near the top-left corner.
					// The letter is 80% of the size, centred horizontally, with its baseline a
					// sixth of the size above the bottom edge.
					smallNumberPaint.setTextSize((int) (currentSquareSize * 0.35));
					float padding = currentSquareSize * 0.05f;
					// Draw the number of current square
					canvas.drawText(puzzleModel.puzzle.layout[i][j] + "",
							board[i][j].left + padding, board[i][j].bottom
									- (currentSquareSize - smallNumberPaint.getTextSize())
									+ padding, smallNumberPaint);
				}

				// Draw the characters to current square
				textPaint.setTextSize((int) (currentSquareSize * 0.8));
				temp = textPaint.measureText(text[i][j]);
				canvas.drawText(
						text[i][j],
						board[i][j].left + (currentSquareSize - temp) / 2,
						board[i][j].bottom - currentSquareSize / 6, textPaint);

			}

		}

		Debug.debug("BoardView-onDraw", "All text filled? " + allTexted);
		
		// Locate the picture clue of the active word
		File picClue;
		if (activeDirection) {
			// Picture clues are looked up as across_N.jpg or down_N.jpg, where N is the clue
			// number.
			picClue = new File(pictureCluesPath + "/" + ("across_" + puzzleModel.puzzle.layout[activeY][activeMinX]) + ".jpg");
		}
		else {
			picClue = new File(pictureCluesPath + "/" + ("down_" + puzzleModel.puzzle.layout[activeMinY][activeX]) + ".jpg");
		}
		Debug.debug("BoardView-onDraw", "picture clue path" + picClue.getAbsolutePath());
		Debug.debug("BoardView-onDraw", "exist? " + picClue.exists());
		
		int score = checkUserAnswers(0);
		
		// Check if all filled already. If all filled, and previous answers aren't checked, then pop up the congratulation window
		if (puzzleModel.isGetReward % 10 == 0 && allTexted && showPoped % 10 == 0) {
			Debug.debug("BoardView-onDraw", "get last reward");

			((GameActivity)context).getLastReward();

			// if the puzzle isn't already checked, then show the congratulation
			if (!puzzleModel.isCheckedAnswers) {
				((GameActivity)context).showCongratulation(score);
			}
			// The ones digit becomes 1 here, so this block cannot fire again on later draws of
			// this view.
			showPoped++;
		}

		// Each correct square is worth 100 points, so 5000 means 50 distinct correct squares and
		// 10000 means 100.
		if (puzzleModel.isGetReward / 100 == 0 && score >= 5000 && showPoped / 100 == 0) {
			Debug.debug("BoardView-onDraw", "get first reward");
			((GameActivity)context).getOneReward();
			showPoped += 100;
		}
		
		if ((puzzleModel.isGetReward / 10) % 10 == 0 && score >= 10000 && (showPoped / 10) % 10 == 0) {
			Debug.debug("BoardView-onDraw", "get second reward");
			((GameActivity)context).getSecReward();
			showPoped += 10;
		}
		
		
		
		// The score shown is recomputed from the grid on every draw.
		scoreView.setText("Score: " + score);
		Debug.debug("BoardView-onDraw", "showPoped = " + showPoped + " pizzleModel.isGetReward = " + puzzleModel.isGetReward);
		Debug.debug("BoardView-onDraw", "activeMinY = " + activeMinY
				+ " activeMinX = " + activeMinX);
		Debug.debug("BoardView-onDraw", "activeY = " + activeY
				+ " activeX = " + activeX);
		
	}

	/**
	 * Method onTouch, used for capture touch signals
	 * 
	 * @param view
	 *            , touched view
	 * @param event
	 *            , info of touch action
	 * @return true means it has completed, false otherwise
	 */
	public boolean onTouch(View view, MotionEvent event) {

		try {
			// getActionMasked strips the pointer index bits, so ACTION_POINTER_DOWN matches for
			// any second finger.
			switch (event.getActionMasked()) {

			// If a finger touch the screen
			case MotionEvent.ACTION_DOWN:
				numberOfFingers = 1;
				oldX[0] = event.getX(0);
				oldY[0] = event.getY(0);
				break;

			// If two finger touch the screen
			case MotionEvent.ACTION_POINTER_DOWN:
				numberOfFingers = 2;
				oldX[1] = event.getX(1);
				oldY[1] = event.getY(1);
				break;

			// If finger(s) move on the screen
			case MotionEvent.ACTION_MOVE:
				numberOfFingers = event.getPointerCount();
				handleMove(event);
				break;

			// If user lift one of the fingers from the screen
			case MotionEvent.ACTION_UP:
				// This case has no break, so it falls through to ACTION_POINTER_UP, which only
				// breaks.
				numberOfFingers--;

				// Find if there are any screen touch
				for (int i = 0; i < squareNum; i++) {
					for (int j = 0; j < squareNum; j++) {
						// oldX[0]/oldY[0] hold the last move position, so a drag ends by selecting
						// the square under the finger. Edges are inclusive, so on a shared edge
						// the later square in scan order wins.
						if (board[i][j].left <= oldX[0]
								&& oldX[0] <= board[i][j].right
								&& board[i][j].top <= oldY[0]
								&& oldY[0] <= board[i][j].bottom
								&& puzzleModel.puzzle.layout[i][j] != -1) {

							// Tapping the active square again toggles between across and down.
							if (activeX == j && activeY == i) {
								activeDirection = !activeDirection;
							} else {
								activeX = j;
								activeY = i;
							}
							
							userTouchPictureClue = false;
							onTouchBoard = true;
							// Display it in the debugging screen
							Debug.debug("BoardView-onTouch", "Touch X=" + activeX
									+ " Y=" + activeY);
						}
					}
				}
			case MotionEvent.ACTION_POINTER_UP:
				break;

			}
		} catch (Exception e) {
			// Any exception is swallowed. The view is still invalidated and the touch is still
			// consumed.
			e.printStackTrace();
		}

		// Let system know that this tracker should be refreshed
		view.invalidate();
			
		// Return while the processing has completed
		return true;
	}

	/**
	 * Method handleMove, handle the zoom or move action
	 * 
	 * @param event
	 *            , info of touch action
	 */
	private void handleMove(MotionEvent event) {

		// Record the position of current event
		newX[0] = Math.round(event.getX(0));
		// Coordinates are rounded to whole pixels before the deltas are taken.
		newY[0] = Math.round(event.getY(0));

		// Compute the difference between current event and last event
		xChange[0] = Math.round(newX[0] - oldX[0]);
		yChange[0] = Math.round(newY[0] - oldY[0]);

		// Replace the old position
		oldX[0] = newX[0];
		// The old position is replaced on every move, so xChange and yChange are per-event deltas,
		// not totals since the touch began.
		oldY[0] = newY[0];
		
		// Reset the boundary gates
		yGate = false;
		xGate = false;
		
		// Handle different event with different number of fingers
		switch (numberOfFingers) {
		case 1:

			// The offsets are subtracted from every square. A zero offset leaves an axis fixed,
			// which happens when the board fits in the view.
			tempDiffY = 0;
			tempDiffX = 0;

			// x-axis
			// If the total width of board is bigger than parent layout
			if ((squareNum * currentSquareSize) > width) {
				// If no square is out of bound
				if (board[0][0].left + xChange[0] >= 0) {
					// A move that would pull the left edge past 0 shifts the board so the left
					// edge sits exactly at 0. For example, left = -10 and xChange = 30 gives
					// tempDiffX = -10, and the new left is 0.
					tempDiffX = board[0][0].left;
				}
				// If the user approace to the right boundary
				else if ((board[squareNum - 1][squareNum - 1].right + xChange[0]) < width) {
					// This shifts the board so the right edge sits exactly at width, leaving no
					// gap.
					tempDiffX = (width - board[squareNum - 1][squareNum - 1].right) * -1;
				}
				// If normal case
				else {
					// The offset is negated so the board follows the finger.
					tempDiffX = xChange[0] * -1;
				}
			}

			// y-axis
			// If the total height of board is bigger than parent layout
			if ((squareNum * currentSquareSize) > height) {
				// If no square is out of bound
				if (board[0][0].top + yChange[0] >= 0) {
					tempDiffY = board[0][0].top;
				}
				// If the user approace to the bottom boundary
				else if ((board[squareNum - 1][squareNum - 1].bottom + yChange[0]) < height) {
					tempDiffY = (height - board[squareNum - 1][squareNum - 1].bottom) * -1;
				}
				// If normal case
				else {
					tempDiffY = yChange[0] * -1;
				}

			}

			// For each board square in the board square array
			
			for (int i = 0; i < squareNum; i++) {
				for (int j = 0; j < squareNum; j++) {
					
					board[i][j] = new RectF(
							board[i][j].left - tempDiffX, board[i][j].top
									- tempDiffY, board[i][j].right - tempDiffX,
							board[i][j].bottom - tempDiffY);

				}
			}

			break;
		case 2:

			Debug.debug("BoardView-onDraw", new StringBuilder().append(event.getX(1)).toString());
			
			// Record the position of current event
			newX[1] = Math.round(event.getX(1));
			newY[1] = Math.round(event.getY(1));

			// Check whether the square size will out of boundary
			diffX = Math.abs(Math.round(newX[1] - newX[0])) - Math.abs(Math.round(oldX[1] - (oldX[0] - xChange[0])));
			// diffX and diffY are the change in finger spread along each axis. The axis with the
			// larger change drives the zoom: a spread growing from 100 to 120 px adds 20 px to
			// each square. handleMove has already moved oldX[0]/oldY[0] on, so the first finger's
			// old position is taken back by its change.
			diffY = Math.abs(Math.round(newY[1] - newY[0])) - Math.abs(Math.round(oldY[1] - (oldY[0] - yChange[0])));
			
			float tempDiff;
			
			if (Math.abs(diffX) > Math.abs(diffY)) {
				tempDiff = diffX;
			}
			else {
				tempDiff = diffY;
			}

			// Replace the old position
			oldX[1] = newX[1];
			oldY[1] = newY[1];
			

			// Constraint the current square size into range
			if (!(minSquareSize <= (currentSquareSize + tempDiff)
					&& (currentSquareSize + tempDiff) <= maxSquareSize)) {
			}
			else {
				// A step that would leave [minSquareSize, maxSquareSize] is dropped entirely
				// rather than clamped.
				currentSquareSize = (int) (currentSquareSize + tempDiff);
			}
			
	
			// Find the top left point of the board
			tempDiffX = (int) (centerX * currentSquareSize) - width / 2;
			// These offsets place the left/top edge of the centre square at the middle of the
			// view, keeping that square in place while zooming.
			tempDiffY = (int) (centerY * currentSquareSize) - height / 2;
			
			// Rectify tempDiffX for out boundary
			// If the total width of board is bigger than parent layout
			if ((squareNum * currentSquareSize) >= width) {
				// If no square is out of bound
				if ((0 * currentSquareSize) - tempDiffX > 0) {
					
					// The board's left edge would be inside the view, so it is pinned to 0.
					tempDiffX = 0;
				}
				// If the user approace to the right boundary
				else if (((squareNum * currentSquareSize) - tempDiffX) < width) {
					
					// This simplifies to squareNum * currentSquareSize - width, which puts the
					// right edge exactly at width. For example, with 15 squares of 60 in a view
					// 720 wide, the offset is 180.
					tempDiffX = tempDiffX - (width - ((squareNum * currentSquareSize) - tempDiffX));
				}
				// If normal case
				else {
					
				}
			}
			else {
				// If the board is smaller than the view, it is centred. The negative offset equals
				// half the leftover space.
				tempDiffX = ((width - (squareNum * currentSquareSize)) / 2) * -1;
			}
			
			// Rectify tempDiffY for out boundary
			// If the total height of board is bigger than parent layout
			if ((squareNum * currentSquareSize) >= height) {
				// If no square is out of bound
				if ((0 * currentSquareSize) - tempDiffY > 0) {
					
					tempDiffY = 0;
				}
				// If the user approace to the bottom boundary
				else if (((squareNum * currentSquareSize) - tempDiffY) < height) {
					
					tempDiffY = tempDiffY - (height - ((squareNum * currentSquareSize) - tempDiffY));
				}
				// If normal case
				else {
					
				}
			}
			else {
				tempDiffY = ((height - (squareNum * currentSquareSize)) / 2) * -1;
			}
			
			
			// For each board square in the board square array
			for (int i = 0; i < squareNum; i++) {
				for (int j = 0; j < squareNum; j++) {

					// Create a new score square
					tempLeft = currentSquareSize * j - tempDiffX;
					// Squares are rebuilt from grid indices rather than shifted from their old
					// positions, so rounding does not accumulate across zoom steps.
					tempTop = currentSquareSize * i - tempDiffY;
					tempRight = (j + 1) * currentSquareSize - tempDiffX;
					tempBottom = (i + 1) * currentSquareSize - tempDiffY;

					board[i][j] = new RectF(tempLeft, tempTop, tempRight, tempBottom);
				}
			}
			break;
		}
	}
	
	/**
	 * Method setBackText, clear the active square and move one square back
	 * 
	 * @return true means it has completed, false otherwise
	 */
	public boolean setBackText() {
		
		// The active square is cleared before the cursor moves back.
		text[activeY][activeX] = "";
		
		// If active square direct to across
		if (activeDirection) {

			activeX--;
			
			// If move out of current word
			if (activeX < 0 || puzzleModel.puzzle.layout[activeY][activeX] == -1) {
				// Move to previous across word
				int no = puzzleModel.puzzle.AcrossIndices.get(puzzleModel.puzzle.layout[activeMinY][activeMinX]) - 1;
				// Before the first word the cursor wraps to the last one. The current word is
				// found from activeMinX/activeMinY as set by the last draw.
				if (no < 0) {
					no = puzzleModel.puzzle.AcrossArray.size() - 1;
				}
				activeX = puzzleModel.puzzle.AcrossArray.get(no)[0];
				activeY = puzzleModel.puzzle.AcrossArray.get(no)[1];
				// Set activeX to the last character of a across word
				while (activeX + 1 < squareNum && puzzleModel.puzzle.layout[activeY][activeX + 1] != -1) {
					// The cursor lands on the last letter of the previous word, ready to clear it
					// on the next call.
					activeX++;
				}
			
			}
		}
		// If active square direct to down
		else {

			activeY--;
			
			// If move out of current word
			if (activeY < 0 || puzzleModel.puzzle.layout[activeY][activeX] == -1) {
					
				// Move to previous down word
				int no = puzzleModel.puzzle.DownIndices.get(puzzleModel.puzzle.layout[activeMinY][activeMinX]) - 1;
				if (no < 0) {
					no = puzzleModel.puzzle.DownArray.size() - 1;
				}
				activeX = puzzleModel.puzzle.DownArray.get(no)[0];
				activeY = puzzleModel.puzzle.DownArray.get(no)[1];
				
				// Set activeY to the last character of current down word
				while (activeY + 1 < squareNum && puzzleModel.puzzle.layout[activeY + 1][activeX] != -1) {
					activeY++;
				}
			}
		}
		
		//When move to different word, refresh it
		onTouchBoard = true;
		refreshMe();
		return true;
	
	}
	
	/**
	 * Method setActiveText, set active square to the new text string
	 * 
	 * @param text
	 *            , string to insert
	 * @return true means it has completed, false otherwise
	 */
	public boolean setActiveText(String text) {
		
		Debug.debug("BoardView-setActiveText", "activeMinY = " + activeMinY
				+ " activeMinX = " + activeMinX);
		Debug.debug("BoardView-setActiveText", "activeY = " + activeY
				+ " activeX = " + activeX);
		
		//record the origin position
		int oriX = activeX; 
		// The typed letter is written to this original square only after the cursor has moved. The
		// skip loops therefore see the square as it was before this keystroke.
		int oriY = activeY;
		// Index of the word to move to
		int no;
		int oriMinX;
		int oriMinY;
		// As default set the origin minimum 
		oriMinX = -1;
		oriMinY = -1;
		
		// Whether the cursor has come back to the original square
		boolean comeBackAgain = false;
		
		// If active square direct to across
		if (activeDirection) {
			
			// In this mode the cursor skips squares that are already filled. Once allTexted is set
			// by the last draw, it moves one square at a time instead.
			if (DataHandle.getJumpText()) {
				
				activeX++;
				
				while (true) {
					// Set activeX to the next empty block of current across word
					while (activeX < squareNum && puzzleModel.puzzle.layout[activeY][activeX] != -1 
							&& !this.text[activeY][activeX].equals("") 
							&& !allTexted) {
						activeX++;
					}

					// If the scan lands back on the starting square, it steps past it. The
					// comeBackAgain flag then ends the loop after at most one more word change,
					// which bounds the search.
					if (oriX == activeX && oriY == activeY) {
						activeX++;
						comeBackAgain = true;

						Debug.debug("BoardView-setActiveText", "Come back again, activeX = " + activeX);
					}
					
					// Stop once the cursor lies inside a word
					if (activeX < squareNum && puzzleModel.puzzle.layout[activeY][activeX] != -1) {
						break;
					}

					// Move to next across word
					no = puzzleModel.puzzle.AcrossIndices.get(puzzleModel.puzzle.layout[activeMinY][activeMinX]) + 1;
					if (no >= puzzleModel.puzzle.AcrossArray.size()) {
						// After the last across word the cursor wraps to the first one.
						no = 0;
					}
					activeX = puzzleModel.puzzle.AcrossArray.get(no)[0];
					activeY = puzzleModel.puzzle.AcrossArray.get(no)[1];
					
					// The word range is updated inside the loop so that the next lookup moves on
					// from this word rather than returning the same next word again.
					activeMinX = activeX;
					activeMinY = activeY;
					
					if (oriMinX == -1 && oriMinY == -1) {
						oriMinX = activeMinX;
						oriMinY = activeMinY;
					}
					
					// If we already come back again, then break it
					if (comeBackAgain) {
						break;
					}
				}
			}
			else {
				
				// Set activeX to the next block of current across word
				activeX++;
				// If move out of current word
				if (activeX >= squareNum || puzzleModel.puzzle.layout[activeY][activeX] == -1) {
					// Move to next across word
					no = puzzleModel.puzzle.AcrossIndices.get(puzzleModel.puzzle.layout[activeMinY][activeMinX]) + 1;
					if (no >= puzzleModel.puzzle.AcrossArray.size()) {
						no = 0;
					}
					activeX = puzzleModel.puzzle.AcrossArray.get(no)[0];
					activeY = puzzleModel.puzzle.AcrossArray.get(no)[1];
				}
				
			}
			
		}
		// If active square direct to down
		else {
			
			if (DataHandle.getJumpText()) {
				
				activeY++;
				
				while (true) {
					// Set activeY to the next empty block of current down word
					while (activeY < squareNum && puzzleModel.puzzle.layout[activeY][activeX] != -1
							&& !this.text[activeY][activeX].equals("") 
							&& !allTexted) {
						activeY++;
					}

					if (oriX == activeX && oriY == activeY) {
						activeY++;
						comeBackAgain = true;

						Debug.debug("BoardView-setActiveText", "Come back again, activeY = " + activeY);
					}
					
					// Stop once the cursor lies inside a word
					if (activeY < squareNum && puzzleModel.puzzle.layout[activeY][activeX] != -1) {
						break;
					}

					// Move to next down word
					no = puzzleModel.puzzle.DownIndices.get(puzzleModel.puzzle.layout[activeMinY][activeMinX]) + 1;
					if (no >= puzzleModel.puzzle.DownArray.size()) {
						no = 0;
					}

					activeX = puzzleModel.puzzle.DownArray.get(no)[0];
					activeY = puzzleModel.puzzle.DownArray.get(no)[1];
					
					activeMinX = activeX;
					activeMinY = activeY;
					
					if (oriMinX == -1 && oriMinY == -1) {
						oriMinX = activeMinX;
						oriMinY = activeMinY;
					}
					
					// If we already come back again, then break it
					if (comeBackAgain) {
						break;
					}
				}
			}
			else {
				
				// Set activeY to the next block of current down word
				activeY++;
			
				// If move out of current word
				if (activeY >= squareNum || puzzleModel.puzzle.layout[activeY][activeX] == -1) {
					
					// Move to next down word
					no = puzzleModel.puzzle.DownIndices.get(puzzleModel.puzzle.layout[activeMinY][activeMinX]) + 1;
					if (no >= puzzleModel.puzzle.DownArray.size()) {
						no = 0;
					}

					activeX = puzzleModel.puzzle.DownArray.get(no)[0];
					activeY = puzzleModel.puzzle.DownArray.get(no)[1];
				}
			}
			
		}
		
		// Insert in the original position
		this.text[oriY][oriX] = text;
		
		onTouchBoard = true;
		setActiveInCenter();
		Debug.debug("BoardView-setActiveText", "activeY=" + activeY
				+ " activeX=" + activeX
				+ " left=" + board[activeY][activeX].left
				+ " top=" + board[activeY][activeX].top);
		
		invalidate();
		Debug.debug("BoardView-setActiveText", "activeY=" + activeY
				+ " activeX=" + activeX
				+ " left=" + board[activeY][activeX].left
				+ " top=" + board[activeY][activeX].top);
		
		return true;
	
	}
	
	/**
	 * Method setActivesquareInCenter
	 * 
	 * @return true means it has completed, false otherwise
	 */
	public boolean setActiveInCenter() {
		
		// If the active square was out of the bound, set it to right position
		Debug.debug("BoardView-setActiveInCenter", board[activeY][activeX].toString());
		// A square off the left or top edge is shifted back to 0. One off the right or bottom edge
		// is shifted so its left or top edge sits at the view's midpoint.
		if (board[activeY][activeX].left < 0) {
			Debug.debug("BoardView-setActiveText", "left out");
			tempDiffX = board[activeY][activeX].left;
		}
		else if (board[activeY][activeX].right > width) {
			Debug.debug("BoardView-setActiveText", "right out");
			tempDiffX = (board[activeY][activeX].left - width / 2);
		}
		else {
			tempDiffX = 0;
		}
		
		if (board[activeY][activeX].top < 0) {
			Debug.debug("BoardView-setActiveText", "top out");
			tempDiffY = board[activeY][activeX].top;
		}
		else if (board[activeY][activeX].bottom > height) {
			Debug.debug("BoardView-setActiveText", "bottom out");
			tempDiffY = board[activeY][activeX].top - height / 2;
		}
		else {
			tempDiffY = 0;
		}

		Debug.debug("BoardView-setActiveInCenter", "tempDiffX=" + tempDiffX
				+ " tempDiffY=" + tempDiffY);

		Debug.debug("BoardView-setActiveInCenter", "board four point: "
				+ "leftup=(" + board[0][0].left + "," + board[0][0].top + ") "
				+ "rightup=(" + board[0][squareNum - 1].right + ","
				+ board[0][squareNum - 1].top + ") " + "leftdown=("
				+ board[squareNum - 1][0].left + ", "
				+ board[squareNum - 1][0].bottom + ") " + "rightdown=("
				+ board[squareNum - 1][squareNum - 1].right + ", "
				+ board[squareNum - 1][squareNum - 1].bottom + ")");

		// If the total width of board is bigger than parent layout
		if ((squareNum * currentSquareSize) >= width) {
			Debug.debug("BoardView-setActiveText", "Start adjusting x-axis! tempDiffX=" + tempDiffX);
			// Clamping afterwards keeps the board's edges from entering the view while the board
			// is larger than the view.
			if (board[0][0].left - tempDiffX > 0) {
				Debug.debug("BoardView-setActiveInCenter", "left bound adjust");
				tempDiffX = board[0][0].left;
			} else if (((board[0][squareNum - 1].right) - tempDiffX) < width) {
				Debug.debug("BoardView-setActiveInCenter", "right bound adjust");
				tempDiffX = (width - board[0][squareNum - 1].right) * -1;
			}
			Debug.debug("BoardView-setActiveText", "Finish adjusting x-axis! tempDiffX=" + tempDiffX);
		}

		// If the total height of board is bigger than parent layout
		if ((squareNum * currentSquareSize) >= height) {
			Debug.debug("BoardView-setActiveText", "Start adjusting y-axis! tempDiffY=" + tempDiffY);
			if (board[0][0].top - tempDiffY > 0) {
				// If no square is out of bound
				tempDiffY = board[0][0].top;

			} else if ((board[squareNum - 1][squareNum - 1].bottom)
					- tempDiffY < height) {

				// If the user approace to the bottom boundary
				tempDiffY = (height - board[squareNum - 1][squareNum - 1].bottom) * -1;

			}

			Debug.debug("BoardView-setActiveText", "Finish adjusting y-axis! tempDiffY=" + tempDiffY);
		
		}

		// For each board square in the board square array
		for (int i = 0; i < squareNum; i++) {
			for (int j = 0; j < squareNum; j++) {
				tempLeft = (board[i][j].left - tempDiffX);
				tempTop = (board[i][j].top - tempDiffY);
				tempRight = (board[i][j].right - tempDiffX);
				tempBottom = (board[i][j].bottom - tempDiffY);
				board[i][j] = new RectF(tempLeft, tempTop, tempRight,
						tempBottom);
			}
		}

		return true;
	}

	/**
	 * Method setActiveSquare, is used for set the active position
	 * 
	 * @param activeX
	 *            , active x-axis position
	 * @param activeY
	 *            , active y-axis position
	 * @param activeDirection
	 *            , true is across, false is down
	 * @return true means it has completed, false otherwise
	 */
	public boolean setActiveSquare(int activeX, int activeY,
			boolean activeDirection) {

		// Set the active square
		if (activeX >= 0 && activeX < squareNum && activeY >= 0
				&& activeY < squareNum
				&& puzzleModel.puzzle.layout[activeY][activeX] != -1) {
			// A position outside the grid or on a black square is ignored, but the view is still
			// recentred and redrawn.
			this.activeDirection = activeDirection;
			this.activeX = activeX;
			this.activeY = activeY;
		}
		// The board is recentred on the active square, which may be unchanged if the request was
		// ignored.
		setActiveInCenter();
		refreshMe();

		// Return while the processing has completed
		return true;
	}

	/**
	 * Method refreshMe, tell the system to redraw the view
	 * 
	 * @return true means it has completed, false otherwise
	 */
	public boolean refreshMe() {

		// Refresh the view
		invalidate();

		// Return while the processing has completed
		return true;
	}

	/**
	 * Method setListCluesView, set the object of list clues view
	 * 
	 * @param listCluesView
	 *            , object of list clues view
	 * @return true means it has completed, false otherwise
	 */
	public boolean setListCluesView(ListCluesView listCluesView) {

		// Set the object of list clues view
		this.listCluesView = listCluesView;

		// Return while the processing has completed
		return true;
	}
	
	/**
	 * Method collectUserAnswers, collect all user answers
	 * 
	 * @return the user answers as a JSON array of rows
	 */
	public JSONArray collectUserAnswers() {
		
		// Store array into JSON array
		JSONArray jsonArray = new JSONArray();
		JSONArray jsonArrayTemp;
		
		// Store each row into jsonArray
		for (int i = 0; i < text.length; i++) {
			jsonArrayTemp = new JSONArray();
			// The grid is square, so the row count also bounds the columns.
			for (int j = 0; j < text.length; j++) {
				jsonArrayTemp.put(text[i][j]);
			}
			jsonArray.put(jsonArrayTemp);
		}
		
		// Show the json array
		Debug.debug("BoardView", "User ans : " + jsonArray.toString());

		// Return while the processing has completed
		return jsonArray;
	}
	
	/**
	 * Method restoreUserAnswers, restore saved user answers
	 * 
	 * @return true means it has completed, false otherwise
	 */
	public boolean restoreUserAnswers(String jsonArrayString) {
		
		// An empty string means nothing was saved and returns true. A null string, bad JSON, or
		// more than squareNum rows or columns returns false, keeping any rows already filled.
		try {
			// If this is NOT the first time to play this puzzle (which means there are records about user answers)
			if (!(jsonArrayString.equals(""))) {
				JSONArray jsonArray = new JSONArray(jsonArrayString);
				JSONArray jsonArrayTemp;
				// Fill the text with the saved user answers
				for (int i = 0; i < jsonArray.length(); i++) {
					jsonArrayTemp = jsonArray.getJSONArray(i);
					for (int j = 0; j < jsonArrayTemp.length(); j++) {
						// Rows are stored in the same [row][column] order that collectUserAnswers
						// writes.
						text[i][j] = jsonArrayTemp.getString(j);
					}
				}
			}
			else {
				Debug.debug("BoardView-restoreUserAnswers", "There are no user answers");
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		
		return true;
		
	}
	
	/**
	 * Method checkUserAnswers, check users' answers
	 * 
	 * @return the current score of user
	 */
	public int checkUserAnswers(int userTimeInSeconds) {

		// Each boolean represents whether this square has paid before
		boolean[][] tempCheckArray = new boolean[squareNum][squareNum];

		// Store the number of correct characters
		int correctCharCount = 0;
		
		// Store the number of correct words
		int correctWordsCount = 0;
		
		// Initialize tempCheckArray
		for (int i = 0; i < squareNum; i++) {
			for (int j = 0; j < squareNum; j++) {
				tempCheckArray[i][j] = false;
			}
		}
		
		// Calculate score for each across word
		for (int i = 0; i < puzzleModel.puzzle.AcrossVector.size(); i++) {

			// Entries of AcrossArray are [x, y] start squares. This loop assumes AcrossVector has
			// the same size and order as AcrossArray.
			int acrossArrayX = puzzleModel.puzzle.AcrossArray.get(i)[0];
			int acrossArrayY = puzzleModel.puzzle.AcrossArray.get(i)[1];

			// Record if the word is correct
			boolean wordCorrect = true;
			// For each character in the across word
			for (int j = acrossArrayX; j < squareNum && puzzleModel.puzzle.layout[acrossArrayY][j] != -1; j++) {

				// If the answer is correct
				if (text[acrossArrayY][j].equals(puzzleModel.puzzle.answers[acrossArrayY][j])) {

					// If the current grid has never been calculated
					if (tempCheckArray[acrossArrayY][j] == false) {
						// Increment the score
						correctCharCount++;
						// The mark stops the down pass below from counting this square a second
						// time.
						tempCheckArray[acrossArrayY][j] = true;
					}

					// If this score has paied, then don't calculate it
					else if (tempCheckArray[acrossArrayY][j] == true) {

					}	
				}

				// If the answer is wrong
				else {

					// This word is not correct
					wordCorrect = false;

				}

			}

			// If this word is correct, then increment the number of correct word
			if (wordCorrect) {

				correctWordsCount++;
			}
		}
		
		// Calculate score for each down word
		for (int i = 0; i < puzzleModel.puzzle.DownVector.size(); i++) {

			int wordPointIndexX = puzzleModel.puzzle.DownArray.get(i)[0];
			int wordPointIndexY = puzzleModel.puzzle.DownArray.get(i)[1];

			// Record if the word is correct
			boolean wordCorrect = true;
			// For each character in the down word
			for (int j = wordPointIndexY; j < squareNum && puzzleModel.puzzle.layout[j][wordPointIndexX] != -1; j++) {

				// If the answer is correct
				if (text[j][wordPointIndexX].equals(puzzleModel.puzzle.answers[j][wordPointIndexX])) {
					// If the current grid has never been calculated
					if (tempCheckArray[j][wordPointIndexX] == false) {
						// Increment the score
						correctCharCount++;
						tempCheckArray[j][wordPointIndexX] = true;
					}

					// If this score has paied, then don't calculate it
					else if (tempCheckArray[j][wordPointIndexX] == true) {

					}
				}

				// If the answer is wrong
				else {

					// This word is not correct
					wordCorrect = false;

				}
			}

			// If this word is correct, then increment the number of correct word
			if (wordCorrect) {

				correctWordsCount++;
			}
		}
		
		// The score counts distinct correct squares only. A square shared by an across and a down
		// word counts once, and black squares never count because every word scan stops at -1.
		return correctCharCount * 100;
	}
	
	/**
	 * Method setUserTouchPictureClue, set if user touched picture clue
	 * 
	 * @param input
	 *            , if user touched picture clue
	 * @return true means it has completed, false otherwise
	 */
	public boolean setUserTouchPictureClue(boolean input) {

		// Set userTouchPictureClue
		this.userTouchPictureClue = input;
		// Return while the processing has completed
		return true;
	}
	
	/**
	 * Method revealSquare, reveal the current active square
	 * 
	 * @return true means it has completed, false otherwise
	 */
	public boolean revealSquare() {

		// Set active square's text
		setActiveText(puzzleModel.puzzle.answers[activeY][activeX]);
		// setActiveText has already advanced the cursor past the revealed square.
		refreshMe();

		// Return while the processing has completed
		return true;
	}
	
	/**
	 * Method reveal, used for reveal part of current puzzle
	 * 
	 * @param type
	 *            , type of reveal 1=square, 2=word, 3=puzzle
	 */
	public void reveal(int type) {
		
		switch(type) {
		// Types other than 1, 2 and 3 do nothing.
		case 1:
			// If reveal square
			revealSquare();
			break;
		case 2:
			// If reveal word
			if (activeDirection) {
				// The word range comes from the last draw, so it matches the word that is
				// currently highlighted.
				for (int j = activeMinX; j <= activeMaxX; j++) {
					text[activeY][j] = puzzleModel.puzzle.answers[activeY][j];
				}
			} else {
				for (int i = activeMinY; i <= activeMaxY; i++) {
					text[i][activeX] = puzzleModel.puzzle.answers[i][activeX];
				}
			}
			refreshMe();
			break;
		case 3:
			// If reveal puzzle
			for (int i = 0; i < squareNum; i++) {
				for (int j = 0; j < squareNum; j++) {
					// If the current square is a black square
					if (puzzleModel.puzzle.layout[i][j] == -1) {
						continue;
					}
					// Otherwise, set the answer to user answer
					text[i][j] = puzzleModel.puzzle.answers[i][j];
				}
			}
			refreshMe();
			break;
		}
	}

	/**
	 * View board parameters
	 **/

	// Xgate, Ygate
	private boolean xGate, yGate;

	// Number of squares on each side of the board
	private int squareNum = 15;
	
	// Minimal, maximal and current square size
	private int minSquareSize = 5, maxSquareSize = 50, currentSquareSize = minSquareSize;
	
	// Temporary variable for calculation
	private float temp, diffX, diffY, tempDiffX, tempDiffY;
	
	// The center position of current puzzle
	private int centerX = 0, centerY = 0;

	// Position information for draw board square
	private float tempTop, tempLeft, tempBottom, tempRight;

	// Width, height of parent layout
	private int width, height;
	
	// Position of the active square
	public int activeX = 0, activeY = 0;
	
	// The range of active squares
	private int activeMinX = 0, activeMinY = 0, activeMaxX = 0, activeMaxY = 0;
	
	// Direction of active square: true is across, false is down
	private boolean activeDirection = true;
	
	//board is for Board with touchable point, text is for Board text
	private RectF[][] board;
	/**
	 * Cells are indexed [row][column] like the layout. An empty string means the square is
	 * unfilled.
	 */
	public String[][] text;
	
	/**
	 * A true value makes a wrong, non-empty answer in that square draw in red.
	 */
	private boolean[][] checkedText;

	// Object of current puzzle
	private PuzzleModel puzzleModel;
	
	// object of Clue view
	private ClueView clueView;

	// Various paint use while draw the board
	private Paint inactivePaint, activePaint, targetPaint, blackPaint,
			inCorrectPaint, borderPaint, textPaint, smallNumberPaint;

	// The object of list clues view, used for catching the event
	private ListCluesView listCluesView = null;

	// Store the number of finger that touched the board in last action
	private int numberOfFingers = 0;

	// Record the first finger coordinates of this touch action
	private float oldX[], oldY[];

	// Record the first finger coordinates of next touch action
	private float newX[], newY[];

	// Record the range of movement
	private int xChange[], yChange[];

	// If the user touching picture clue
	private boolean userTouchPictureClue = false;

	/**
	 * This is set by touches and cursor moves, and cleared once the clue list has been synced
	 * during the draw.
	 */
	private boolean onTouchBoard = false;
	
	// If the user move, then no pop up picture clue should triger
	private boolean isMoved = false;
	
	// If all squares are already filled
	public boolean allTexted = true;
	
	// If the congratulation or reward is already popped
	private int showPoped = 0;
	
	// The path of pictureClue directory
	private String pictureCluesPath;
	
	// the text view of score
	private TextView scoreView;
	private LinearLayout pictureClueLayout;
	private Context context;
	private int noZoomPaddingX; 
	private int noZoomPaddingY;

}
