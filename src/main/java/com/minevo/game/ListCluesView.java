/*
 * Shows all across and down clues of a PuzzleModel in one ListView and keeps that list and a
 * BoardView in step. getStringList flattens the clues into one list with an ' Across ' and a '
 * Down ' header row and records the index range of each section. The adapter, the click listener
 * and setSelection translate between those list positions and clue offsets. activeSelectedClue is
 * the list position highlighted by the adapter and scrolled to by refreshMe.
 */
package com.minevo.game;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.minevo.models.PuzzleModel;

import java.util.ArrayList;
import java.util.List;

public class ListCluesView {

	private ListView allCluesListView;
	private LinearLayout linearLayout;
	private PuzzleModel puzzleModel;
	private Activity activity;
	/**
	 * List positions of each section's first and last clue, set by getStringList; position 0 is
	 * the Across header, so activeSelectedClue 0 means no clue is highlighted.
	 */
	private int acrossCluesStart, acrossCluesEnd, downCluesStart, downCluesEnd, activeSelectedClue = 0;
	private List<String> allCluesList;
	private BoardView boardView;

	public ListCluesView(final Activity activity, 
			final LinearLayout linearLayout, final BoardView boardView, final PuzzleModel puzzleModel) {

		this.linearLayout = linearLayout;
		this.activity = activity;
		this.puzzleModel = puzzleModel;
		this.boardView = boardView;

		allCluesListView = (ListView) linearLayout
				.findViewById(R.id.allCluesListView);
		
		allCluesList = getStringList();
		allCluesListView.setAdapter(new ListCluesAdapter(activity));
		allCluesListView.setOnItemClickListener(new OnItemClickListenerForList());
	}

	public LinearLayout getLinearLayout() {
		return linearLayout;
	}

	// direction: true for across, false for down
	public boolean setSelection(boolean direction, int position) {
		// Turns a clue offset into a list position, e.g. down offset 1 with downCluesStart 4 gives
		// position 5.
		if (direction)		
			activeSelectedClue = acrossCluesStart + position;
		else
			activeSelectedClue = downCluesStart + position;
		// Turns off the board's picture-clue touch flag before the list highlight and scroll are
		// refreshed.
		boardView.setUserTouchPictureClue(false);
		refreshMe();
		return true;
	}

	private List<String> getStringList() {
		List<String> allCluesList = new ArrayList<String>();

		allCluesList.add(" Across ");
		acrossCluesStart = 1;
		int i;

		// Blank clues are skipped, but each kept clue is labelled with its index in the question
		// list; across a, blank, c and down d, e give [' Across ', '0. a', '2. c', ' Down ', '0.
		// d', '1. e'], so acrossCluesEnd is 2, downCluesStart 4 and downCluesEnd 5.
		for (i = 0; i < puzzleModel.puzzle.gQuestionsAcross.size(); i++)
			if (!puzzleModel.puzzle.gQuestionsAcross.get(i).trim().equals(""))
				allCluesList.add(i + ". "
						+ puzzleModel.puzzle.gQuestionsAcross.get(i));

		// With no across clues this is 0, below acrossCluesStart, so the across range is empty.
		acrossCluesEnd = allCluesList.size() - 1;
		allCluesList.add(" Down ");
		downCluesStart = allCluesList.size();


		for (i = 0; i < puzzleModel.puzzle.gQuestionsDown.size(); i++)
			if (!puzzleModel.puzzle.gQuestionsDown.get(i).trim().equals(""))
				allCluesList.add(i + ". "
						+ puzzleModel.puzzle.gQuestionsDown.get(i));
		downCluesEnd = allCluesList.size() - 1;

		return allCluesList;
	}
	
	public boolean refreshMe() {
		
		// invalidateViews re-runs getView on the rows shown, moving the grey highlight; the
		// selected row is then placed half the layout's height below the list top.
		allCluesListView.invalidateViews();
		
		allCluesListView
				.setSelectionFromTop(activeSelectedClue,
						linearLayout.getLayoutParams().height / 2);
		return true;
	}
	
	/**
	 * Caches the row's TextView in the row's tag so recycled rows skip findViewById.
	 */
	class ViewHolder {
		TextView text = null;

		ViewHolder(View base) {
			text = (TextView) base.findViewById(R.id.listClueText);
		}
	}

	class ListCluesAdapter extends BaseAdapter {
		private LayoutInflater mLayoutInflater;

		ListCluesAdapter(Context context) {
			mLayoutInflater = LayoutInflater.from(context);
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View mRow = convertView;
			ViewHolder mVHolder;

			if (mRow == null) {
				mRow = mLayoutInflater.inflate(
						R.layout.game_horizontal_listclue_row, parent, false);
				mVHolder = new ViewHolder(mRow);
				mRow.setTag(mVHolder);
			} else {

				mVHolder = (ViewHolder) mRow.getTag();
			}

			mVHolder.text.setText(allCluesList.get(position));

			// Header rows sit just before each section's first clue and get a red text background,
			// and the selected clue gets a grey row; every branch sets both colours because
			// recycled rows keep the last ones set.
			if (position == acrossCluesStart - 1 || position == downCluesStart - 1) {
				mVHolder.text.setBackgroundColor(Color.RED);
				mRow.setBackgroundColor(Color.TRANSPARENT);
			} else if (activeSelectedClue != 0 && activeSelectedClue == position) {
				mVHolder.text.setBackgroundColor(Color.TRANSPARENT);
				mRow.setBackgroundColor(Color.GRAY);
			} else {
				mVHolder.text.setBackgroundColor(Color.TRANSPARENT);
				mRow.setBackgroundColor(Color.TRANSPARENT);
			}

			return mRow;
		}

		public int getCount() {
			return allCluesList.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}
	}

	public class OnItemClickListenerForList implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			// Clue rows map to the AcrossArray or DownArray entry at the same offset, whose first
			// two values go to setActiveSquare with the direction; header rows fall in neither
			// range and are ignored.
			if (acrossCluesStart <= position && position <= acrossCluesEnd) {
				boardView.setActiveSquare(
						puzzleModel.puzzle.AcrossArray
								.get(position - acrossCluesStart)[0],
						puzzleModel.puzzle.AcrossArray.get(position
								- acrossCluesStart)[1], true);
				setSelection(true, position - acrossCluesStart);

			} else
				
			if (downCluesStart <= position && position <= downCluesEnd) {
				boardView.setActiveSquare(
						puzzleModel.puzzle.DownArray.get(position
								- downCluesStart)[0],
						puzzleModel.puzzle.DownArray.get(position
								- downCluesStart)[1], false);
				setSelection(false, position - downCluesStart);

			}
		}
	}

	/**
	 * Runs the same centring scroll as refreshMe for a fixed position when executed as a Runnable.
	 */
	class ScrollToPositionRunnable implements Runnable {
		private int position;

		public ScrollToPositionRunnable(int position) {
			this.position = position;
		}

		@Override
		public void run() {
			allCluesListView.setSelectionFromTop(position,
					linearLayout.getLayoutParams().height / 2);
		}
	}
}
