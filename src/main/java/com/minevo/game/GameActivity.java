/*
 * Runs one word puzzle, taking the pack and puzzle names from the launching intent. onCreate loads
 * the puzzle model through PacksController, sizes the clue, board and keyboard views from the
 * screen metrics, wires them together and restores the saved answers. A Handler-posted Runnable
 * advances an hours/minutes/seconds counter once a second between onStart and onStop, while a wake
 * lock keeps the screen on. onPause folds that counter into total seconds, writes answers, time
 * and score back through PacksController, and saves the DataHandle preferences. Menu items and
 * icons reveal squares, check answers, toggle jump text and record Kiip rewards on the shared
 * puzzleModel and in the pack store.
 */
package com.minevo.game;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.minevo.controllers.PacksController;
import com.minevo.models.DataHandle;
import com.minevo.models.PuzzleModel;
import com.parse.PushService;

import java.io.File;

import me.kiip.sdk.Kiip;
import me.kiip.sdk.Poptart;

@SuppressLint("NewApi")
//The game of the app
public class GameActivity extends BaseActivity {
	/**
	 * Loaded once in onCreate. Its timeUsed seeds the timer. Its score, isCheckedAnswers,
	 * checkedType, checkedX, checkedY and isGetReward fields are changed here and partly mirrored
	 * to PacksController.
	 */
	private PuzzleModel puzzleModel;
	private BoardView boardView;
	private ClueView clueView;
	private KeyboardView keyboardView;
	/**
	 * Filled from the default display in onCreate; every view size below is derived from its
	 * widthPixels and heightPixels.
	 */
	DisplayMetrics metrics = new DisplayMetrics();
	
	//metrics of screen
	private int topMenuHeight;
	
	/**
	 * Both stay zero in portrait; only the landscape branch gives the side list of clues any
	 * space.
	 */
	private int listCluesWidth, listCluesHeight;
	/**
	 * Zero in landscape, where the clue view is still added to the layout but takes no space.
	 */
	private int clueWidth, clueHeight;
	private int keyboardWidth, keyboardHeight;
	private int boardWidth, boardHeight;
	
	/**
	 * pictureClueLayout is the overlay that onTouchPictureClue collapses to zero height.
	 */
	private LinearLayout pictureClueLayout, previewKeyLayout;
	
	//user's time
	private int userTimerSeconds;
	/**
	 * Together with seconds and hours this is the elapsed play time. updateTimer keeps seconds and
	 * minutes in 0..59 while hours grow without bound, and the total is rebuilt as h*3600 + m*60 +
	 * s wherever time is saved or scored.
	 */
	private int userTimerMinutes;
	private int userTimerHours;
	
	/**
	 * Set by comparing screen width with height in onCreate; it decides whether the clue view sits
	 * above the board or a ListCluesView is built.
	 */
	private boolean screenDirection; //true: vertical, false: horizontal
	/**
	 * Created while the activity is constructed on the main thread, so updateTimer runs on that
	 * thread and may update the timer TextView directly.
	 */
	private Handler handler = new Handler();

	/**
	 * Read from the intent extras. Used as the key for every PacksController read and write, and
	 * to build the picture clue path.
	 */
	private String packName, puzzleName;
	
    private PowerManager powerManager;
    /**
     * Acquired in onStart and released in onStop, so the screen stays on only while the activity
     * is visible.
     */
    private PowerManager.WakeLock wakeLock;
    
	@Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        
        //Removes the title bar from the Activity
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        //Removes the top status bar from the Activity
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                                     WindowManager.LayoutParams.FLAG_FULLSCREEN); 
        
        //ContentView of the game
        setContentView(R.layout.game_main);
        
        // Subscribes to the Parse push channel "updatePacks"; NotifyUpdatePacks is the activity
        // opened when such a notification is tapped.
        PushService.subscribe(this, "updatePacks", NotifyUpdatePacks.class);
        
        //Wake lock keeps the screen on while playing
        this.powerManager = (PowerManager)getSystemService(Context.POWER_SERVICE);
        // SCREEN_DIM_WAKE_LOCK keeps the screen on but lets it dim; creating it here does not hold
        // it yet.
        this.wakeLock = this.powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "MineVo Tag");
		
		// Preferences are handed to DataHandle before any of its getters, such as getJumpText
		// below, are read.
		SharedPreferences myPreference = getSharedPreferences(DataHandle.PREFERENCE_NAME, Context.MODE_PRIVATE);
        //the preference data of the app
        DataHandle.setPreferences(myPreference);
		
        //get pack's name and puzzle's name from the intent
		packName = getIntent().getStringExtra("pack_name");
        puzzleName = getIntent().getStringExtra("puzzle_name");
        // Kept as statics on DataHandle so other code can see which puzzle was played last.
        DataHandle.lastPlayedPackName = packName;
        DataHandle.lastPlayedPuzzleName = puzzleName;
        //get the metrics of the screen
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        
        PacksController pc = new PacksController(this);
        //get the puzzle information to the puzzleModel
        puzzleModel = pc.getPackPuzzle(packName, puzzleName);
        
        // Without a puzzle nothing can be built, so the activity finishes and returns before any
        // view code dereferences puzzleModel.
        if(puzzleModel == null){
        	Debug.debug("GameActivity-onCreate", "Can not get puzzle from this pack!");
        	this.finish();
        	return;
        }
        
        //User timer
        userTimerSeconds = puzzleModel.timeUsed % 60;
        // Example: timeUsed 3725 gives seconds 5 and 62 total minutes, then hours 1 and minutes 2,
        // shown as 01:02:05.
        userTimerMinutes = puzzleModel.timeUsed / 60;
        userTimerHours = userTimerMinutes / 60;
        userTimerMinutes = userTimerMinutes % 60;
        
        
        //Main layout of the game
		View gameMainView = this.findViewById(R.id.game);
        // Layout has not run yet during onCreate, so this usually logs 0 x 0; the real sizes come
        // from metrics instead.
        Debug.debug("GameActivity-onCreate", "Game main view size = " + 
        						gameMainView.getWidth() + " x " + gameMainView.getHeight());
        
		// Portrait case. A square screen fails this test and takes the landscape branch. Example:
		// on an 800 px tall screen with top menu 63, clue 96 and keyboard 180 px, the board gets
		// 800 - 96 - 180 - 63 = 461 px.
		if(metrics.widthPixels < metrics.heightPixels) {
        	topMenuHeight = DataHandle.convertDipsToPx(42.0F, this);
        	listCluesWidth = listCluesHeight = 0;
        	clueWidth = metrics.widthPixels;
        	clueHeight = DataHandle.convertDipsToPx(64.0F, this);
        	keyboardWidth = metrics.widthPixels;
        	keyboardHeight = DataHandle.convertDipsToPx(120.0F, this);
        	boardWidth = metrics.widthPixels;
        	boardHeight = metrics.heightPixels - clueHeight - keyboardHeight - topMenuHeight;
        	screenDirection = true;
        }else {
        	clueWidth = clueHeight = 0;
        	topMenuHeight = DataHandle.convertDipsToPx(42.0F, this);
        	keyboardWidth = metrics.widthPixels;
        	// The keyboard takes 30% of the height. If that falls below 90 dip it takes half
        	// instead. Example: a 240 px height gives 72 px, and if that is under the 90 dip
        	// minimum the keyboard becomes 120 px.
        	keyboardHeight = (int)(metrics.heightPixels * 0.3F);
        	if(keyboardHeight < DataHandle.convertDipsToPx(90.0F, this)) {
        		keyboardHeight = (int)(metrics.heightPixels * 0.5F);
        	}
        	// The list of clues takes 35% of the width and the board the rest. Example: on an 800
        	// px wide screen that is 280 px for the list and 520 px for the board; both share the
        	// height left under the menu and keyboard.
        	listCluesWidth = (int)(metrics.widthPixels * 0.35F);
        	listCluesHeight = metrics.heightPixels - topMenuHeight - keyboardHeight;
        	boardWidth = metrics.widthPixels - listCluesWidth;
        	boardHeight = metrics.heightPixels - topMenuHeight - keyboardHeight;
        	screenDirection = false;
        }
        
        Debug.debug("GameActivity-onCreate", "Clue View size = " + 
				clueWidth + " x " + clueHeight);
        Debug.debug("GameActivity-onCreate", "Board View size = " + 
				boardWidth + " x " + boardHeight);
        Debug.debug("GameActivity-onCreate", "Keyboard View size = " + 
        		keyboardWidth + " x " + keyboardHeight);
        
        
        if(topMenuHeight != 0) {
        	View topMenu = gameMainView.findViewById(R.id.topMenu);
        	RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
        		RelativeLayout.LayoutParams.FILL_PARENT, topMenuHeight);
        	topMenu.setLayoutParams(params);
        }else {
        	//don't show the top menu
        	gameMainView.findViewById(R.id.topMenu).setVisibility(View.GONE);
        }
        
        
        LinearLayout gameView = (LinearLayout)gameMainView.findViewById(R.id.gameView);
        LinearLayout keyboardLayout = (LinearLayout)gameMainView.findViewById(R.id.keyboardLayout);
        LinearLayout listCluesLayout = (LinearLayout)gameMainView.findViewById(R.id.listCluesLayout);
        // This local RelativeLayout, not the LinearLayout field of the same name, is what
        // KeyboardView receives.
        RelativeLayout previewKeyLayout = (RelativeLayout)gameMainView.findViewById(R.id.previewKeyLayout);
        pictureClueLayout = (LinearLayout)gameMainView.findViewById(R.id.pictureClueLayout);
        // Raising the overlay makes it draw above its siblings in the RelativeLayout instead of
        // under the board.
        pictureClueLayout.bringToFront();
        
        TextView textView = (TextView)findViewById(R.id.puzzle_title);
        textView.setText(puzzleName);
        
        //View of the clues
        clueView = new ClueView(GameActivity.this);
        clueView.setBackgroundColor(Color.BLACK);
        clueView.setLayoutParams(new LinearLayout.LayoutParams(clueWidth, clueHeight));
        
        File SDCardRoot = Environment.getExternalStorageDirectory();
        File path = new File(SDCardRoot.getAbsolutePath() + "/" + DataHandle.PICTURE_CLUES_LOCATION);
        
        // Picture clues are looked up under <external storage>/MineVo/<pack>/<puzzle>.
        String pictureCluesPath = path.getAbsolutePath() + "/" + packName + "/" + puzzleName;
        //View of the Board
        boardView = new BoardView(this, boardWidth, boardHeight, clueView, puzzleModel,
        		pictureClueLayout, pictureCluesPath, ((TextView)findViewById(R.id.score)));
        // The board handles its own touches by acting as its own listener.
        boardView.setOnTouchListener(boardView);
        boardView.setLayoutParams(new LinearLayout.LayoutParams(boardWidth, boardHeight));
         
        //If users play game in horizontal
        //Set the layout of list clues view
        listCluesLayout.setLayoutParams(new RelativeLayout.LayoutParams(listCluesWidth, listCluesHeight));
    	// The params are re-read after being replaced so that addRule acts on the RelativeLayout
    	// params just set, pinning the list to the right edge below the top menu. In portrait both
    	// sizes are zero, so it takes no space.
    	RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)listCluesLayout.getLayoutParams();
    	params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    	params.addRule(RelativeLayout.BELOW, R.id.topMenu);
    	listCluesLayout.setLayoutParams(params);
        
        //View of the Keyboard
        keyboardView = new KeyboardView(this, keyboardWidth, keyboardHeight, 
        		boardView, previewKeyLayout, DataHandle.convertDipsToPx(
        		3.0F, this), 
        		DataHandle.convertDipsToPx(6.0F,
        		this));
        keyboardView.setBackgroundColor(Color.BLACK);
        keyboardView.setOnTouchListener(keyboardView);
        keyboardView.setLayoutParams(new LinearLayout.LayoutParams(keyboardWidth, keyboardHeight));
        
        Debug.debug("GameActivity-onCreate", "User old answers : " + puzzleModel.userAnswer);
        // The string is the one onPause stored from collectUserAnswers().toString(), so both ends
        // must keep the same format.
        boardView.restoreUserAnswers(puzzleModel.userAnswer);
        
        // Icons are set to match the stored jump-text and picture-clue flags loaded through
        // setPreferences.
        if(DataHandle.getJumpText()){
        	((ImageView)findViewById(R.id.jumpTextIcon)).setImageResource(R.drawable.jumptext_on);
        	Debug.debug("GameActivity-onCreate", "Jump text: " + DataHandle.getJumpText());
        }
        else{
        	((ImageView)findViewById(R.id.jumpTextIcon)).setImageResource(R.drawable.jumptext_off);
        	Debug.debug("GameActivity-onCreate", "Jump text: " + DataHandle.getJumpText());
        }
         
        if(DataHandle.getShowPictureClue()){
        	((ImageView)findViewById(R.id.pictureIcon)).setImageResource(R.drawable.view_on); 
        }
        else{
        	((ImageView)findViewById(R.id.pictureIcon)).setImageResource(R.drawable.view_off); 
        }
        
        // Portrait stacks the clue view above the board in a vertical gameView. Landscape turns
        // gameView horizontal, adds the zero-size clue view after the board, and gives the board a
        // ListCluesView built in the side layout.
        if(screenDirection) {
        	gameView.addView(clueView);
        	gameView.addView(boardView);
        	keyboardLayout.addView(keyboardView);
        	clueView.setTextSize(DataHandle.convertDipsToPx(
                	17.0F, this));
        }else {
        	gameView.setOrientation(LinearLayout.HORIZONTAL);
        	gameView.addView(boardView);
        	gameView.addView(clueView);
        	keyboardLayout.addView(keyboardView);
        	ListCluesView listCluesView = new ListCluesView(this, 
                	listCluesLayout, boardView, puzzleModel);
        	boardView.setListCluesView(listCluesView);
        }
        
    	
        // Forces a redraw so restored answers appear once the views are attached.
        boardView.invalidate();
	}
	
	@Override
	public void onStart() {
		super.onStart();

		//update Timer view
		handler.removeCallbacks(updateTimer);
		// Removing first means a repeated onStart never leaves two timer chains posted, which
		// would advance the clock twice a second.
		handler.postDelayed(updateTimer, 1000);
	    
		// Matched by the release in onStop.
		this.wakeLock.acquire();
	}
	
	@Override
	public void onPause() {
		super.onPause();

		//Update user's old answers
		String tempUserAnswer = boardView.collectUserAnswers().toString();
		// Example: 1:02:05 gives 3725 seconds, the same form onCreate splits back out of timeUsed.
		int usedTime = userTimerHours * 60 * 60 + userTimerMinutes * 60 + userTimerSeconds;
		
		PacksController pc = new PacksController(this);
		// Answers and time are saved before updateScore recomputes the score and stores it for the
		// same pack and puzzle.
		pc.updatePuzzleUserAnswerAndTimeUsed(packName, puzzleName, tempUserAnswer, usedTime);
        updateScore();
        
        //SAVE SETTING PREFERENCES
        SharedPreferences settings = getSharedPreferences(DataHandle.PREFERENCE_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        
        // savePreferences returns the editor; commit writes the preferences synchronously before
        // the activity may be killed.
        DataHandle.savePreferences(editor).commit();
	}

	@Override
	public void onStop() {
		super.onStop();
		// onStart posts the timer and takes the wake lock again.
		handler.removeCallbacks(updateTimer);
		
        try{
        	// Releasing a wake lock that is not held throws. The catch keeps onStop from failing
        	// in that case.
        	this.wakeLock.release();
        } catch(Exception e) {
        	  e.printStackTrace();
        	  Debug.debug("GameActivity-onStop", "Could not turn off the screen lock");
        }
	}
	
	//menu buttons
	//Click back icon -> exit this screen
	public void onTouchBackIcon(View v){
		// Finishing triggers onPause, which saves answers, time and score.
		finish();
	}
	//Click checked answers icon -> check the answer
	public void onTouchCheckIcon(View v){
		//If this puzzle is already checked, don't check it again
		if(puzzleModel.isCheckedAnswers)
			return ;
		//Confirm a checking
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The dialog cannot be dismissed by back or outside touch, only by its buttons. OK scores
		// first, then marks a whole-puzzle check (type 2, coordinates -1) in the same way as the
		// menu's puzzle check.
		builder.setMessage("Do you really want to check answers?")
			.setCancelable(false)
			.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			   public void onClick(DialogInterface dialog, int id) {
			        dialog.cancel();
			        
			        //Update the score !
			        updateScore();
			        
			        //Update information for using checked answer for user
			        updateIsCheckedAnswer(true, 2, -1, -1);
			   }
			})
			.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			   public void onClick(DialogInterface dialog, int id) {
			        dialog.cancel();
			   }
			});
		AlertDialog alert = builder.create();
		alert.show();
	}
	//Click hints icon -> reveal a character
	public void onTouchHintsIcon(View v){
		// Reveals a square directly on the board, with no confirmation dialog.
		boardView.revealSquare();
	}
	//Click picture icon -> tell that picture clues are coming
	public void onTouchPictureIcon(View v){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Only shows a message; it does not change the stored picture-clue flag.
		builder.setMessage("Picture clues coming soon!")
			.setCancelable(false)
			.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			   public void onClick(DialogInterface dialog, int id) {
			        dialog.cancel();
			   }
			});
		AlertDialog alert = builder.create();
		alert.show();
	}
	//Click jumpText icon -> enable jumpText in the puzzle board
	public void onTouchJumpTextIcon(View v){
        // Flips the flag held in DataHandle and swaps the icon to match, with a toast saying which
        // way it went.
        if (DataHandle.getJumpText()) {
            DataHandle.setJumpText(false);
            Toast.makeText(this, "Disable jump text...", Toast.LENGTH_SHORT).show();
            ((ImageView)findViewById(R.id.jumpTextIcon)).setImageResource(R.drawable.jumptext_off);
        } else {
            DataHandle.setJumpText(true);
            Toast.makeText(this, "Enable jump text...", Toast.LENGTH_SHORT).show();
            ((ImageView)findViewById(R.id.jumpTextIcon)).setImageResource(R.drawable.jumptext_on);
        }
	}
	//Click share icon -> share score on facebook
	public void onTouchShareIcon(View v){
		// Opens MyFacebookActivity on top of the game.
		Intent shareIntent = new Intent(this, MyFacebookActivity.class);
		this.startActivity(shareIntent);
	}
	
	//When touch the picture clue layout -> resize image
	public void onTouchPictureClue(View v) {
		Debug.debug("GameActivity-onTouchPictureClue", "Touch image!" + v.toString());
		
		// Collapses the picture overlay to zero height, then tells the board that the user touched
		// it.
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) pictureClueLayout.getLayoutParams();
		lp.height = 0;
		pictureClueLayout.setLayoutParams(lp);
		boardView.setUserTouchPictureClue(true);
	}
	
	//Option menu
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.game_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()){
        case R.id.jump_letter:
        	// The icon handlers ignore their View argument, so passing null is enough here.
        	onTouchJumpTextIcon(null);
        	break;
        case R.id.menu_help:
        	Intent intent = new Intent(this, HelpActivity.class);
        	this.startActivity(intent);
        	break;
        case R.id.menu_share:
        	onTouchShareIcon(null);
        	// The share item returns the superclass result rather than true.
        	return super.onOptionsItemSelected(item);
        case R.id.menu_hints:
        	AlertDialog.Builder hintsBuilder = new AlertDialog.Builder(GameActivity.this);
        	hintsBuilder.setItems(R.array.hints_array, new DialogInterface.OnClickListener() {
        	    public void onClick(DialogInterface dialog, int which) {

        			Debug.debug("GameActivity-onOptionsItemSelected", "You select " + which + ".");
        	    	// Index 0, 1 and 2 map to reveal levels 1, 2 and 3. Any other index only
        	    	// refreshes the board.
        	    	switch(which) {
        	    	//reveal a letter
	        		case 0:
	        			boardView.reveal(1);
	        			break;
	        		//reveal a word
	    			case 1:
	    				boardView.reveal(2);
	    				break;
	    			//reveal a puzzle
	    			case 2:
	    				boardView.reveal(3);
	    				break;
        	    	}
        			boardView.refreshMe();
        	    }
        	});
        	hintsBuilder.show();
        	break;
        case R.id.menu_check_answers:
        	AlertDialog.Builder builder = new AlertDialog.Builder(GameActivity.this);
        	builder.setItems(R.array.pickCheckType_array, new DialogInterface.OnClickListener() {
        	    public void onClick(DialogInterface dialog, int which) {
        			Debug.debug("GameActivity-onOptionsItemSelected", "You select " + which + ".");
        	    	switch(which) {
        			//check a letter
        	    	case 0:{
	        			// A letter check records type 1 with the board's active cell coordinates,
	        			// while the puzzle check below uses type 2 with -1, -1. Both rescore
	        			// before marking.
	        			updateScore();
	        			updateIsCheckedAnswer(true, 1,
	        					boardView.activeX, boardView.activeY);
	        			boardView.refreshMe();
	        			break;
        	    	}
        	    	//check the puzzle
        	    	case 1:{
	        			updateScore();
	        			updateIsCheckedAnswer(true, 2, -1, -1);
	        			boardView.refreshMe();
	        			break;
        	    	}
        	    	}
        	    }
        	});
        	builder.show();
        	break;
        default:
            return super.onOptionsItemSelected(item);
        }

        return true;	
    }
	
	//Update timer of the application
	private Runnable updateTimer = new Runnable() {
		// The TextView is looked up on each tick. Example of the carry: 0:59:59 goes to seconds
		// 60, then 0 with minutes 60, then 0 with hours 1, shown as 01:00:00.
		public void run() {
	         final TextView timer = (TextView) findViewById(R.id.timer);
	         userTimerSeconds++;
	         
	         if (userTimerSeconds >= 60) {
	            userTimerSeconds -= 60;
	            userTimerMinutes++;
                if (userTimerMinutes >= 60) {
                   userTimerMinutes -= 60;
                   userTimerHours++;
                }
	         }

	         // Values under 10 get a leading zero, so 7 shows as "07"; hours of 100 or more print
	         // in full.
	         String hours = (userTimerHours / 10 == 0)? 
	        		 ("0" + userTimerHours) : (userTimerHours + "");
        	 String minutes = (userTimerMinutes / 10 == 0)? 
	        		 ("0" + userTimerMinutes) : (userTimerMinutes + "");
	         String seconds = (userTimerSeconds / 10 == 0)? 
	        		 ("0" + userTimerSeconds) : (userTimerSeconds + "");
	         timer.setText(hours + ":" + minutes + ":" + seconds);

	         // Reschedules itself; the chain stops only when onStop removes the callback.
	         handler.postDelayed(this, 1000);
	      }
    };
	
	public boolean updateScore(){
		// Elapsed seconds go to checkUserAnswers, whose result becomes the score in the model and
		// the pack store. The method always returns true.
		int score = boardView.checkUserAnswers(userTimerHours * 60 * 60 + 
				userTimerMinutes * 60 + userTimerSeconds);
		puzzleModel.score = score;
		//Update this score in the pack
		PacksController pc = new PacksController(this);
		pc.updateScore(packName, puzzleName, score);
		
		boardView.refreshMe();
		return true;
	}
	
	public void getOneReward() {
		// Each reward method saves a Kiip moment. When it finishes, it shows the reward and adds a
		// weight to isGetReward: 100 here, 10 in getSecReward and 1 in getLastReward. Example: the
		// first and last rewards give 101. If Kiip reports a failure, nothing is recorded.
		Kiip.getInstance().saveMoment("reaching 5000 points!", new Kiip.Callback() {										
			@Override
			public void onFinished(Kiip kiip, Poptart reward) {
				GameActivity.this.onPoptart(reward);
				//Give a reward to this puzzle.
				PacksController pc = new PacksController(GameActivity.this);
				puzzleModel.isGetReward += 100;
				pc.updateIsGetReward(packName, puzzleName, puzzleModel.isGetReward);
			}	
			@Override
			public void onFailed(Kiip kiip, Exception exception) { }
		});
	}
	
	public void getSecReward() {
		Kiip.getInstance().saveMoment("reaching 10000 points!", new Kiip.Callback() {										
			@Override
			public void onFinished(Kiip kiip, Poptart reward) {
				GameActivity.this.onPoptart(reward);
				//Give a reward to this puzzle.
				PacksController pc = new PacksController(GameActivity.this);
				puzzleModel.isGetReward += 10;
				pc.updateIsGetReward(packName, puzzleName, puzzleModel.isGetReward);
			}	
			@Override
			public void onFailed(Kiip kiip, Exception exception) { }
		});
	}
	
	public void getLastReward() {
		Kiip.getInstance().saveMoment("completing the puzzle!", new Kiip.Callback() {										
			@Override
			public void onFinished(Kiip kiip, Poptart reward) {
				GameActivity.this.onPoptart(reward);
				//Give a reward to this puzzle.
				PacksController pc = new PacksController(GameActivity.this);
				puzzleModel.isGetReward += 1;
				pc.updateIsGetReward(packName, puzzleName, puzzleModel.isGetReward);
			}	
			@Override
			public void onFailed(Kiip kiip, Exception exception) { }
		});
	}
	
	/**
	 * Check answers rescores and marks a whole-puzzle check, while play another puzzle finishes
	 * the activity.
	 */
	public void showCongratulation(int score){
		AlertDialog.Builder builder = new AlertDialog.Builder(GameActivity.this);
    	builder.setMessage("Congratulations! Your score: " + score);
    	builder.setPositiveButton("check answers", new DialogInterface.OnClickListener() {
    	    @Override
    	    public void onClick(DialogInterface dialog, int which) {
    	    	updateScore();
    	    	updateIsCheckedAnswer(true, 2, -1, -1);
    	    }
    	 });
    	builder.setNegativeButton("play another puzzle", new DialogInterface.OnClickListener() {
    	    @Override
    	    public void onClick(DialogInterface dialog, int which) {
    	    	finish();
    	    }
    	 });
    	AlertDialog alert = builder.create();
    	alert.show();
	}
	
	/**
	 * All four values are stored on the in-memory model, but only the checked flag is passed to
	 * PacksController. The method always returns true.
	 */
	public boolean updateIsCheckedAnswer(boolean input, int type, int x, int y){
		this.puzzleModel.isCheckedAnswers = input;
		this.puzzleModel.checkedType = type;
		this.puzzleModel.checkedX = x;
		this.puzzleModel.checkedY = y;
		
		//update the puzzle's information from controller
		PacksController pc = new PacksController(this);
		pc.updateIsCheckedAnswer(packName, puzzleName, input);
		return true;
	}
}
