package com.minevo.models;

import android.annotation.SuppressLint;
import android.util.Base64;

import com.minevo.game.Debug;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class PuzzleModel {
	public String packName,puzzleName,puzzleData,userAnswer;
	public boolean isLocked;
	public int checkedX,checkedY,checkedType;
	/**
	 * isGetReward is an int flag, not a boolean; it is stored exactly as passed.
	 */
	public int timeUsed,score=0,isGetReward=0;
	public boolean has_picture_clues,isCheckedAnswers;
	public Puzzle puzzle;

	public PuzzleModel(String pack_name, String puzzle_name, String puzzle_data, 
			boolean is_locked, String user_answer,int time_used, int score, 
			boolean has_picture_clues,boolean isCheckedAnswer,int isGetReward)
	{
		packName = pack_name;
		puzzleName = puzzle_name;
		puzzleData = puzzle_data;
		// Must be set before Puzzle is built below, because Puzzle reads this flag through
		// PuzzleModel.this.
		isLocked = is_locked;
		userAnswer = user_answer;
		timeUsed = time_used;
		this.score = score;
		this.has_picture_clues = has_picture_clues;
		this.isCheckedAnswers = isCheckedAnswer;
		this.isGetReward = isGetReward;
		try {
			// Malformed Base64 throws IllegalArgumentException, which the JSONException handler
			// below does not catch.
			byte decodedBytes[] = Base64.decode(puzzleData, Base64.DEFAULT);
			JSONObject json = new JSONObject(new String(decodedBytes));
			puzzle = new Puzzle(json);
		} catch (JSONException e) {
			e.printStackTrace();
			Debug.debug("PuzzleModel-PuzzleModel", "puzzleData is not json object?");
		}

	}
	/*
	 * This is a basic (and perhaps unessential) class about the puzzle
	 * Only provide some essential data of a puzzle like the absolute (X,Y) coordinate  
	 */
	public class Puzzle {
		// members
		private int squareNum = 15;
		/**
		 * The grid is fixed at 15 by 15. A JSON row or column longer than that throws an index
		 * exception, which the catch in Puzzle absorbs.
		 */
		public int[][] layout = new int[squareNum][squareNum];
		public String[][] answers = new String[squareNum][squareNum];
		public String title;
		public String author;
		public String copyright;

		public List<String> gQuestionsAcross = new ArrayList<String>();
		public List<String> AcrossVector = new ArrayList<String>();
		public List<String> gQuestionsDown = new ArrayList<String>();
		public List<String> DownVector = new ArrayList<String>();

		/**
		 * Each entry is a two-int pair taken from the first two elements of an inner JSON array;
		 * any further elements are ignored.
		 */
		public List<int[]> AcrossArray = new ArrayList<int[]>();
		public List<int[]> DownArray = new ArrayList<int[]>();
		public List<int[]> enterArray_kAcross = new ArrayList<int[]>();
		public List<int[]> enterArray_NOT_kAcross = new ArrayList<int[]>();
		// convert across or down, in and out to a specific index
		public List<Integer> AcrossIndices = new ArrayList<Integer>();
		public List<Integer> DownIndices = new ArrayList<Integer>();
		// for array convert use
		private JSONArray json_temp;
		private JSONArray json_temp2;
		private JSONObject json;
		// initialize and convert the string back to object array
		public Puzzle(JSONObject json){ 

			try{
				title = json.getString("title");
				author = json.getString("author");
				copyright = json.getString("copyright");
				// grid and clues are only read for unlocked puzzles
				if(!PuzzleModel.this.isLocked){
					// grid
					json_temp = json.getJSONArray("layout");
					for(int i = 0; i < json_temp.length(); i++){
						json_temp2 = json_temp.getJSONArray(i);
						for(int j = 0; j < json_temp2.length(); j++){
							// Row i of the JSON becomes layout[i]; cells not given in the JSON
							// stay 0.
							layout[i][j] = json_temp2.getInt(j);
						}
					}

					json_temp = json.getJSONArray("answers");
					for(int i = 0; i < json_temp.length(); i++){
						json_temp2 = json_temp.getJSONArray(i);
						for(int j = 0; j < json_temp2.length(); j++){
							// Answer cells that are not given in the JSON stay null.
							answers[i][j] = json_temp2.getString(j);
						}
					}

					// clues
					json_temp = json.getJSONArray("gQuestionsAcross");
					for(int i = 0; i < json_temp.length(); i++){
						// Clue strings are appended in JSON order; a second Puzzle built on the
						// same object would not reset these lists.
						gQuestionsAcross.add(json_temp.getString(i));
					}
					json_temp = json.getJSONArray("AcrossVector");
					for(int i = 0; i < json_temp.length(); i++){
						AcrossVector.add(json_temp.getString(i));
					}

					json_temp = json.getJSONArray("gQuestionsDown");
					for(int i = 0; i < json_temp.length(); i++){
						gQuestionsDown.add(json_temp.getString(i));
					}
					json_temp = json.getJSONArray("DownVector");
					for(int i = 0; i < json_temp.length(); i++){
						DownVector.add(json_temp.getString(i));
					}

					// array
					json_temp = json.getJSONArray("AcrossArray");
					for(int i = 0; i < json_temp.length(); i++){
						json_temp2 = json_temp.getJSONArray(i);
						// An inner array with fewer than two elements throws JSONException, which
						// ends parsing.
						int[] int_temp = { json_temp2.getInt(0), json_temp2.getInt(1) }; 
						AcrossArray.add( int_temp );					
					}

					json_temp = json.getJSONArray("DownArray");
					for(int i = 0; i < json_temp.length(); i++){	
						json_temp2 = json_temp.getJSONArray(i);
						int[] int_temp = { json_temp2.getInt(0), json_temp2.getInt(1) }; 
						DownArray.add( int_temp );					
					}

					json_temp = json.getJSONArray("enterArray_kAcross");
					for(int i = 0; i < json_temp.length(); i++){
						json_temp2 = json_temp.getJSONArray(i);
						int[] int_temp = { json_temp2.getInt(0), json_temp2.getInt(1) }; 
						enterArray_kAcross.add(int_temp);	
					}

					json_temp = json.getJSONArray("enterArray_NOT_kAcross");
					for(int i = 0; i< json_temp.length(); i++){
						json_temp2 = json_temp.getJSONArray(i);
						int[] int_temp = { json_temp2.getInt(0), json_temp2.getInt(1) }; 
						enterArray_NOT_kAcross.add(int_temp);	
					}

					// for number index
					json_temp = json.getJSONArray("AcrossIndices");
					for(int i = 0; i < json_temp.length(); i++){
						// Indices are stored in JSON order, as they were given.
						AcrossIndices.add(json_temp.getInt(i));
					}	
					json_temp = json.getJSONArray("DownIndices");
					for(int i = 0; i < json_temp.length(); i++){
						DownIndices.add(json_temp.getInt(i));
					}

				}
			} catch (Exception e){
				e.printStackTrace();
				Debug.debug("PuzzleModel-Puzzle", "What's wrong? Parse JSON error?");
			}

		}
	} 

}
