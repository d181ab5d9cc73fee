/*
 * Draws a clue string as white, word-wrapped text inset five pixels from the top left, rebuilding
 * the text layout on every draw. setClueText stores new text and calls invalidate to schedule a
 * redraw. setTextSize changes only the paint, so it shows on the next draw.
 */
package com.minevo.game;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.View;
import android.widget.LinearLayout;

public class ClueView extends View {

	private CharSequence clueText;
	private TextPaint	textPaint;

	private boolean screenDirection = true;
	private ListCluesView listCluesView;
	private LinearLayout listCluesLayout;
	private StaticLayout mTextLayout;

	ClueView(Context context) {
		super(context);
		textPaint = new TextPaint();
		if (screenDirection) {
			// TextPaint sizes are in pixels, so 30 does not scale with screen density.
			textPaint.setTextSize(30);		
			textPaint.setColor(Color.WHITE);
			clueText = "";			
		} else {
			listCluesLayout = listCluesView.getLinearLayout();			
		}
	}

	@Override
	public void onDraw(Canvas canvas) {
		if (screenDirection) {
			int topPadding = 5;
			int lrPadding = 5;
			canvas.translate(lrPadding, topPadding);
			// The width is the canvas width minus 10, which leaves the 5-pixel padding on both the
			// left and the right.
			mTextLayout = new StaticLayout(clueText, textPaint,
					canvas.getWidth() - 10, Layout.Alignment.ALIGN_NORMAL, 1.0f,
					0.0f, false);
			mTextLayout.draw(canvas);
		} else {
			listCluesLayout.draw(canvas);
		}
	}

	public boolean setClueText(CharSequence s) {
		if (screenDirection) {
			clueText = s;
			invalidate();
		}
		return true;
	}

	public boolean setTextSize(float s) {
		textPaint.setTextSize(s);
		return true;
	}
}
