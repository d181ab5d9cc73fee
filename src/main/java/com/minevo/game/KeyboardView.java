/*
 * Draws a three-row on-screen keyboard and turns touches on it into edits on a BoardView. The
 * constructor computes every key rectangle once from the given size and padding. onDraw paints
 * those rectangles and centres labels or icons in them, and onTouch hit-tests the same rectangles
 * on a press. activeX/activeY are shared between onTouch and onDraw to highlight the pressed key
 * until release. A pressed letter also shows a preview bubble in the supplied layout.
 */
package com.minevo.game;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.minevo.models.DataHandle;

@SuppressLint("NewApi") 
public class KeyboardView extends View implements View.OnTouchListener{
		
		private BoardView boardView;
		private int width, height;
		private float paddingX, paddingY, letterWidth, letterHeight, letterFontSize, linePadding2X, line3Width;
		private RelativeLayout previewKeyLayout;
		private TextView previewKeyTextView;
		
		/**
		 * Column and row of the key held down, read by onDraw to paint it dark grey; -1 in both
		 * means no key is pressed.
		 */
		private int activeX, activeY;
		/**
		 * '+' is drawn as the space icon and '-' as the delete icon; rows 1 and 2 hold nine keys
		 * against ten in row 0.
		 */
		private String[][] keys = {{"Q", "W", "E", "R", "T", "Y", "U", "I", "O", "P"}, 
				{"A", "S", "D", "F", "G", "H", "J", "K", "L"},
				{"+", "Z", "X", "C", "V", "B", "N", "M", "-"}};
		
		/**
		 * Sized 3 by 10 from row 0, so the last column of rows 1 and 2 stays null; every loop
		 * stops at keys[i].length and never reads it.
		 */
		private RectF[][] keysRect = new RectF[keys.length][keys[0].length];
		private Paint keyPaint = new Paint(), activeKeyPaint = new Paint(), textPaint = new Paint();
		private Context context;
		
		/**
		 * Scratch holder for a label's measured width in onDraw.
		 */
		private float temp;
		
		// Constructor. 
		KeyboardView(Context context, int width, int height, BoardView boardView, 
				RelativeLayout previewKeyLayout, float paddingX, float paddingY){
			super(context);
			this.width = width;
			this.height = height;
			this.boardView = boardView;
			this.paddingX = paddingX;
			this.paddingY = paddingY;
			this.previewKeyLayout = previewKeyLayout;
			this.context = context;
			
			activeX = -1;
			activeY = -1;
			
			this.keyPaint.setColor(Color.GRAY);
			this.activeKeyPaint.setColor(Color.DKGRAY);
			
			// Ten keys share the width after thirteen paddings are taken out; e.g. width 1300 and
			// paddingX 10 give (1300-130)/10 = 117 per key, a pitch of 127.
			this.letterWidth = (width - 13 * paddingX) / 10;
			this.letterHeight = (height - 3 * paddingY) / 3;
			
			// 80% of the smaller key side, so a label fits both ways.
			this.letterFontSize = (letterWidth > letterHeight) ? letterHeight * 0.8f : letterWidth * 0.8f;
			
			// Half a key pitch is the indent of the middle row (63.5 in the example); line3Width
			// is one and a half pitches (190.5), the width used for the space and delete keys.
			this.linePadding2X = (this.letterWidth + this.paddingX)/2;
			this.line3Width = (this.letterWidth + this.paddingX) * 3/2;
			
			this.textPaint.setTextSize(this.letterFontSize);
			this.textPaint.setColor(Color.WHITE);
			
			for(int i=0;i<3;i++)
			{
				for(int j=0; j<keys[i].length; j++)
				{					
					// A key's left edge is 2*paddingX plus j pitches and its right edge is
					// letterWidth further; its top is paddingY plus i row pitches and its bottom
					// is letterHeight lower. Row 1 is shifted right by linePadding2X.
					if(i == 1)
						keysRect[i][j] = new RectF(2*paddingX + j*(letterWidth + paddingX) + linePadding2X, 
								paddingY + i*(letterHeight + paddingY), paddingX + (j+1)*(letterWidth + paddingX) + linePadding2X, 
								(i+1)*(letterHeight + paddingY));
					else
						if(i==2)
						{
							// In row 2 the '+' key runs from 2*paddingX to paddingX + line3Width,
							// letters j=1..7 start after it at (j-1) pitches, and '-' follows
							// them, line3Width wide; in the example '-' covers x 1099.5 to 1290.
							if(keys[i][j] == "+")
								keysRect[i][j] = new RectF(2*paddingX, 
										paddingY + i*(letterHeight + paddingY), paddingX + line3Width, 
										(i+1)*(letterHeight + paddingY));
							else
								if(keys[i][j] == "-")
									keysRect[i][j] = new RectF(2*paddingX + (j-1)*(letterWidth + paddingX) + line3Width,
											paddingY + i*(letterHeight + paddingY), 2*paddingX + (j-1)*(letterWidth + paddingX) + 2*line3Width, 
											(i+1)*(letterHeight + paddingY));
								else
									keysRect[i][j] = new RectF(2*paddingX + (j-1)*(letterWidth + paddingX) + line3Width, 
											paddingY + i*(letterHeight + paddingY), paddingX + j*(letterWidth + paddingX) + line3Width, 
											(i+1)*(letterHeight + paddingY));
						}
						else
							keysRect[i][j] = new RectF(2*paddingX + j*(letterWidth + paddingX), 
									paddingY + i*(letterHeight + paddingY), paddingX + (j+1)*(letterWidth + paddingX), 
									(i+1)*(letterHeight + paddingY));
				}
			} 
			
		}
		
		@Override 
		public void onDraw(Canvas canvas){
			for(int i=0;i<3;i++)
			{
				for(int j=0; j<keys[i].length; j++)
				{
					// The pressed key is filled dark grey and every other key grey.
					if((activeX == j) && (activeY == i))
						canvas.drawRect(keysRect[i][j], activeKeyPaint);
					else
						canvas.drawRect(keysRect[i][j], keyPaint);
					
					// Label width, used to centre the text horizontally; the baseline sits half
					// the key's spare height plus a quarter of the font size above the key bottom.
					temp = textPaint.measureText(keys[i][j]);
					
					if(i == 1)
						canvas.drawText(keys[i][j], paddingX*2 + j*(letterWidth + paddingX) + (letterWidth - temp)/2 + linePadding2X, 
								(i+1)*(letterHeight + paddingY) - (letterHeight - letterFontSize)/2 - 0.25f*letterFontSize, textPaint);
					else
						if(i==2)
						{
							if(keys[i][j] == "+")
							{
								// Icons are decoded and scaled to a font-size square on each draw;
								// their x offset still uses the measured width of the '+' or '-'
								// text in temp.
								Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.space);
								bmp = Bitmap.createScaledBitmap(bmp, (int)letterFontSize, (int)letterFontSize, true);
								canvas.drawBitmap(bmp, (line3Width - temp)/2, 
										(i+1)*(letterHeight + paddingY) - (letterHeight - letterFontSize)/2 - 0.75f*letterFontSize, textPaint);
							}
								
							else
								if(keys[i][j] == "-")
								{
									Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.del1);
									bmp = Bitmap.createScaledBitmap(bmp, (int)letterFontSize, (int)letterFontSize, true);
									canvas.drawBitmap(bmp, line3Width + (j-1)*(letterWidth + paddingX) + (line3Width - temp)/2, 
											(i+1)*(letterHeight + paddingY) - (letterHeight - letterFontSize)/2 - 1.00f*letterFontSize, textPaint);
								}
								else
									canvas.drawText(keys[i][j], 2*paddingX + line3Width + (j-1)*(letterWidth + paddingX)+ (letterWidth - temp)/2, 
											(i+1)*(letterHeight + paddingY) - (letterHeight - letterFontSize)/2 - 0.25f*letterFontSize, textPaint);
						}									
						else
							canvas.drawText(keys[i][j], paddingX*2 + j*(letterWidth + paddingX) + (letterWidth - temp)/2, 
									(i+1)*(letterHeight + paddingY) - (letterHeight - letterFontSize)/2 - 0.25f*letterFontSize, textPaint);
				}
			}
		}
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// The preview TextView is looked up on the first touch and cached.
			if(previewKeyTextView == null)
				previewKeyTextView = (TextView)previewKeyLayout.findViewById(R.id.previewKey);
			float tempX, tempY;
			RelativeLayout.LayoutParams lp;
			int temp;
			
			switch (event.getActionMasked())
        		{
        			case MotionEvent.ACTION_DOWN:
        			{
        				tempX = event.getX(0);
        				tempY = event.getY(0);
        				Debug.debug("KeyboardView-onTouch", "tempX = " + tempX + " tempY = " + tempY);
        				
        				// Hit test uses half-open bounds; a press in the padding between keys
        				// matches no key and leaves activeX/activeY as they were.
        				for(int i=0;i<3;i++)
        				{        					
        					for(int j=0; j<keys[i].length; j++)
        					{
        						if(keysRect[i][j].left <= tempX && tempX < keysRect[i][j].right &&
        							keysRect[i][j].top <= tempY && tempY < keysRect[i][j].bottom)
        						{
        							activeX = j;
        							activeY = i;
        							if(keys[i][j].equals("+"))
        							{
        								// Space
        								
        								Debug.debug("KeyboardView-onTouch", "Touch +");
        								// Space sends an empty string as the active text and asks
        								// the board to redraw.
        								boardView.setActiveText("");
        								boardView.refreshMe();
        							}
        							else
        								if(keys[i][j].equals("-"))
        								{
        									// Backspace
        									Debug.debug("KeyboardView-onTouch", "Touch -");
        									boardView.setBackText();
        								}
        								else
        								{
        									Debug.debug("KeyboardView-onTouch", "Touch " + keys[i][j]);
        									boardView.setActiveText(keys[i][j]);
        									                              
        									previewKeyTextView.setText(keys[i][j]);
        									
        									lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        									// Centres the preview on the touch x and pulls it left
        									// so its right side stays within the width; e.g. a
        									// touch at 1280 with letterWidth 117 gives 1221, and
        									// 1221 + 117 > 1300 sets it to 1183.
        									temp = (int)(tempX - letterWidth/2);
        									if(temp + letterWidth > width)
        										temp = (int)(width-letterWidth);
        									lp.setMargins(temp, 0, 0, DataHandle.convertDipsToPx(height, context));
        									previewKeyLayout.setLayoutParams(lp);
        									previewKeyTextView.setVisibility(View.VISIBLE);
        									previewKeyLayout.bringToFront();        									        									        									
        								}        							
        						}        						
        					}
        				}        				
        			}
        			break;
        			
        			case MotionEvent.ACTION_UP:
        			{
        				// Release clears the highlight and hides the preview; other actions such
        				// as moves change nothing but still redraw.
        				activeX = -1;
        				activeY = -1;
        				previewKeyTextView.setVisibility(View.GONE);
        			}
        			break;
        		}
			v.invalidate();						
			// Returning true consumes the down event, which is what lets this listener receive the
			// matching ACTION_UP.
			return true;
		}
		
		public float getFontSize()
		{
			return this.letterFontSize;
		}
		
		/**
		 * Stores the value only: keysRect and the letter sizes keep the constructor's padding,
		 * while onDraw's label positions read the new one.
		 */
		public boolean setPaddingX(float paddingX)
		{
			this.paddingX = paddingX;
			return true;
		}
		
		public boolean setPaddingY(float paddingY)
		{
			this.paddingY = paddingY;
			return true;
		}
}
