/*
 * Shows the puzzles of one pack as a grid of colored buttons and sends each tap either to a
 * purchase prompt or to the game. The pack comes from the "pack_name" intent extra. onCreate loads
 * the pack's puzzle list through PacksController and attaches the inner adapter to the GridView,
 * and onResume reloads the list so the grid shows the current stored state whenever the screen
 * comes back. The adapter and the click handler both index the shared puzzleModels field by grid
 * position, so the list and the grid must stay in step. The options menu opens the share or help
 * screens.
 */
package com.minevo.game;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.minevo.controllers.PacksController;
import com.minevo.models.PuzzleModel;
import com.parse.PushService;

import java.util.List;

public class PuzzlesActivity extends Activity implements AdapterView.OnItemClickListener {
	private PuzzlesAdapter puzzlesAdapter;
	private TextView selection;
	
	private GridView gridView;
	private Context context;
	private DisplayMetrics metrics = new DisplayMetrics();
	
	private String packName;
	/**
	 * Index i holds the puzzle drawn in grid cell i. onResume replaces the whole list, and the
	 * adapter reads this field directly.
	 */
	private List<PuzzleModel> puzzleModels;
	
	
		
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
	      super.onCreate(savedInstanceState);
	      setContentView(R.layout.puzzles_main);
	      this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	      
	      // Parse push subscription to the "updatePacks" channel, with NotifyUpdatePacks as the
	      // activity opened when a notification from it is tapped.
	      PushService.subscribe(this, "updatePacks", NotifyUpdatePacks.class);
	      context = this;

	      // The pack name is kept in a field because onResume, the buy dialog and the game launch
	      // all reuse it.
	      packName = getIntent().getStringExtra("pack_name"); 
	      PacksController pc = new PacksController(this);
	      puzzleModels = pc.getPackPuzzles(packName);
	      
	      
	      // Display the metrics
	      WindowManager wm = getWindowManager();
	      Display d = wm.getDefaultDisplay();
	      d.getMetrics(metrics);
	      Debug.debug("PuzzlesGridActivity", "metrics = " + metrics.toString());
	      
	      selection = (TextView)findViewById(R.id.selection);   
	      gridView = (GridView)findViewById(R.id.grid);
	      // Each column is made as wide as the screen's pixel width.
	      gridView.setColumnWidth(metrics.widthPixels);
	      
	      // The adapter reads puzzleModels when asked for its count, so it is created only after
	      // the list has been loaded above.
	      puzzlesAdapter = new PuzzlesAdapter(this);
	      gridView.setAdapter(puzzlesAdapter);
	         
	      /**
	       * On Click event for Single Grid Item
	       * */
	      gridView.setOnItemClickListener(this);

	      

	}
	 	
	@Override
	public void onStop() {
		super.onStop();
	}
	   
	@Override
	public void onResume() {
		super.onResume();
		Debug.debug("PuzzlesActivity", "PuzzlesActivity resume!!");
		// onResume also runs right after onCreate, so on first start the list is loaded twice.
		// Later runs pick up whatever PacksController now returns for this pack.
		PacksController pc = new PacksController(this);
		puzzleModels = pc.getPackPuzzles(packName);
		// notifyDataSetChanged makes the grid ask the adapter again for its count and views, and
		// invalidateViews forces the visible cells to redraw.
		puzzlesAdapter.notifyDataSetChanged();
		gridView.invalidateViews();
	}
	   
	@Override
	public void onItemClick(AdapterView<?> parent, final View v, int position, long id) {
		Debug.debug("PuzzlesGridActivity", "You selected " + position + "!");
		
		// A locked puzzle asks whether to buy it. An unlocked one opens the game directly.
		if(puzzleModels.get(position).isLocked){
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("Do you want to buy it?")
			       .setCancelable(false)
			       .setPositiveButton("OK", new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			                dialog.cancel();
			                
			                // On OK, the pack screen is opened with this pack's object ID as
			                // "item_id".
			                PacksController pc = new PacksController(PuzzlesActivity.this);
			                Intent intent = new Intent(PuzzlesActivity.this, PacksActivity.class);
			     			intent.putExtra("item_id", pc.getPackObjectID(PuzzlesActivity.this.packName));
			     			startActivity(intent);
			           }
			       })
			       .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			                dialog.cancel();
			           }
			       });
			AlertDialog alert = builder.create();
			alert.show();
			
		}else{
			// GameActivity gets both the pack name and the puzzle name, taken from the model at
			// the tapped position.
			Intent intent = new Intent(PuzzlesActivity.this, GameActivity.class);
			intent.putExtra("pack_name", packName);
			intent.putExtra("puzzle_name", puzzleModels.get(position).puzzleName);
			startActivity(intent); 
		}
		
	}
   
	class PuzzlesAdapter extends BaseAdapter {
		private LayoutInflater mLayoutInflater;
		
		PuzzlesAdapter(Context context){
			mLayoutInflater = LayoutInflater.from(context);
		}		
	   
		public int getCount() {
			return puzzleModels.size();
		}
		
		/**
		 * Returns the position itself rather than the model. Code that needs the puzzle reads
		 * puzzleModels by position instead.
		 */
		public Object getItem(int position) {
			return position;
		}
		
		public long getItemId(int position) {
			return position;
		}
		   
		public View getView(int position, View convertView, ViewGroup parent) {
			Debug.debug("PuzzlesActivity-PuzzlesAdapter", "Go into getview");
	       	  // A recycled cell keeps its ViewHolder in its tag, so findViewById runs only once,
	       	  // when the cell is first inflated.
	       	  ViewHolder mVHolder;       		  
	       	  if(convertView == null){
	       		  convertView = mLayoutInflater.inflate(R.layout.puzzles_gridcell, parent, false);
	       		  mVHolder = new ViewHolder(convertView);
	       		  convertView.setTag(mVHolder);	       		       		  
	       	  }else{
	       		  mVHolder = (ViewHolder)convertView.getTag();
	       	  }
	       	  
	       	  mVHolder.text.setText(puzzleModels.get(position).puzzle.title);	 
	       	  // Two-pass decode: the first decodeResource call with inJustDecodeBounds fills only
	       	  // the image size into opt. Then inSampleSize is set and the second call decodes the
	       	  // real, scaled bitmap.
	       	  BitmapFactory.Options opt = new BitmapFactory.Options();
	       	  opt.inJustDecodeBounds = true;
	       	  Bitmap bm=null;
	       	  
	       	  
		      // Screen size
		      WindowManager wm = getWindowManager();
		      Display d = wm.getDefaultDisplay();
		      int screenWidth = d.getWidth();
		      int screenHeight = d.getHeight();
	       	  
	       	  // The button color cycles every eight cells. For example, position 9 gives 9 % 8 =
	       	  // 1, which is the red button, and position 16 gives 0, which is yellow again.
	       	  switch(position%8){
	       	  case 0:
				  BitmapFactory.decodeResource(getResources(), R.drawable.big_yellow_button, opt);
				  opt.inSampleSize = getSampleSize(opt, screenWidth, screenHeight);
				  opt.inJustDecodeBounds= false;				
				  bm = BitmapFactory.decodeResource(getResources(), R.drawable.big_yellow_button, opt);			  
				  break;
	       	  case 1:
				  BitmapFactory.decodeResource(getResources(), R.drawable.big_red_button, opt);
				  opt.inSampleSize = getSampleSize(opt, screenWidth, screenHeight);
				  opt.inJustDecodeBounds= false;				
				  bm = BitmapFactory.decodeResource(getResources(), R.drawable.big_red_button, opt);		
				  break;
	       	  case 2:
				  BitmapFactory.decodeResource(getResources(), R.drawable.big_purple_button, opt);
				  opt.inSampleSize = getSampleSize(opt, screenWidth, screenHeight);
				  opt.inJustDecodeBounds= false;				
				  bm = BitmapFactory.decodeResource(getResources(), R.drawable.big_purple_button, opt);	
				  break;
	       	  case 3:
				  BitmapFactory.decodeResource(getResources(), R.drawable.big_orange_button, opt);
				  opt.inSampleSize = getSampleSize(opt, screenWidth, screenHeight);
				  opt.inJustDecodeBounds= false;				
				  bm = BitmapFactory.decodeResource(getResources(), R.drawable.big_orange_button, opt);	
				  break;
	       	  case 4:
				  BitmapFactory.decodeResource(getResources(), R.drawable.big_indigo_button, opt);
				  opt.inSampleSize = getSampleSize(opt, screenWidth, screenHeight);
				  opt.inJustDecodeBounds= false;				
				  bm = BitmapFactory.decodeResource(getResources(), R.drawable.big_indigo_button, opt);	
				  break;
	       	  case 5:
				  BitmapFactory.decodeResource(getResources(), R.drawable.big_green_button, opt);
				  opt.inSampleSize = getSampleSize(opt, screenWidth, screenHeight);
				  opt.inJustDecodeBounds= false;				
				  bm = BitmapFactory.decodeResource(getResources(), R.drawable.big_green_button, opt);
				  break;
	       	  case 6:
				  BitmapFactory.decodeResource(getResources(), R.drawable.big_blue_button, opt);
				  opt.inSampleSize = getSampleSize(opt, screenWidth, screenHeight);
				  opt.inJustDecodeBounds= false;				
				  bm = BitmapFactory.decodeResource(getResources(), R.drawable.big_blue_button, opt);	
				  break;
	       	  case 7:
				  BitmapFactory.decodeResource(getResources(), R.drawable.big_aquamarine_button, opt);
				  opt.inSampleSize = getSampleSize(opt, screenWidth, screenHeight);
				  opt.inJustDecodeBounds= false;				
				  bm = BitmapFactory.decodeResource(getResources(), R.drawable.big_aquamarine_button, opt);	
				  break;
	       		  
	       	  }
	       	   
	       	  mVHolder.icon.setImageBitmap(bm);
	       	  // Both branches are needed because a recycled cell keeps the badge visibility from
	       	  // the puzzle it showed before.
	       	  if(!puzzleModels.get(position).isLocked){
	       		  mVHolder.locked.setVisibility(View.GONE);
	       	  }else{
	       		  mVHolder.locked.setVisibility(View.VISIBLE);
	       	  }
	

	          return convertView;
		}
	   


		/**
		 * Always returns 2 whatever the arguments. With inSampleSize 2, each dimension is halved,
		 * so a 400x200 drawable decodes to 200x100.
		 */
		public int getSampleSize(BitmapFactory.Options opt, int screenWidth, int screenHeight){
			  return 2;
		}
	}
    
	/**
	 * Holds the background image, title text and lock badge of one grid cell, looked up once from
	 * the inflated cell layout.
	 */
	class ViewHolder {
	   ImageView icon=null;
	   TextView text=null;
	   ImageView locked=null;
	   ViewHolder(View base){
	      icon = (ImageView)base.findViewById(R.id.bg);
	      text = (TextView)base.findViewById(R.id.fg);
	      locked = (ImageView)base.findViewById(R.id.locked);
	      // bringToFront draws the title above the background image in the cell.
	      text.bringToFront();
	      text.setTextColor(Color.BLACK);

		}
	}

	
	public void onTouchGetPictureCluesButton(View v){
	}
	

	
	
	  @Override  
	  public boolean onCreateOptionsMenu(Menu menu) {  
	      MenuInflater inflater = getMenuInflater();  
	      // Inflates R.menu.menu into the options menu. Returning true lets it be shown.
	      inflater.inflate(R.menu.menu, menu);  
	      return true;  
	  }  
	  
	  @Override  
	  public boolean onOptionsItemSelected(MenuItem item) {  
	      switch (item.getItemId()) {  

	      // Share starts MyFacebookActivity and then still returns the superclass result. Help
	      // starts HelpActivity and returns true to mark the item handled.
	      case R.id.menu_share:
	    	  Intent shareIntent = new Intent(this, MyFacebookActivity.class);
	    	  startActivity(shareIntent);  
		      return super.onOptionsItemSelected(item);
		   case R.id.menu_help:
			   Intent intent = new Intent(this, HelpActivity.class);
			   startActivity(intent);
			   return true;
	      default:  
	          return super.onOptionsItemSelected(item);  
	      }  
	  }  
}
