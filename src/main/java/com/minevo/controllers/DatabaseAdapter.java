/*
 * Wraps one SQLite database, opening a writable connection as soon as it is constructed through a
 * nested SQLiteOpenHelper, which creates the packs table when the database file is new. Callers
 * then create, drop or probe per-pack tables by name, and read, count, update or insert rows.
 * Read, count and update build SQL text from flat arrays of alternating column and value entries,
 * doubling single quotes in each. Most methods report failure by returning false, -1 or null
 * rather than throwing, and log through Debug. After close, open must be called again before any
 * other method.
 */
package com.minevo.controllers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.minevo.game.Debug;

public class DatabaseAdapter { 
	/**
	 * Raising this number makes the helper run onUpgrade on the next open, which drops the packs
	 * table.
	 */
	private static final int DB_VERSION = 1;
	private static final String DB_NAME = "minevo";
	
	/**
	 * Shared by the helper's onCreate and checkAndCreateRootTable; IF NOT EXISTS makes a repeated
	 * run do nothing.
	 */
	private static final String rootTableSQL = "CREATE TABLE IF NOT EXISTS packs (" +
			" id INTEGER PRIMARY KEY AUTOINCREMENT," +
			" pack_name TEXT NOT NULL," +
			" puzzle_count INTEGER NOT NULL," +
			" is_locked INTEGER NOT NULL," +
			" updated_at TEXT NOT NULL," +
			" object_ID TEXT NOT NULL" +
			" );";
	
	private Context mContext = null;
	private SQLiteDatabase mSQLiteDatabase = null;
	private DatabaseHelper mDatabaseHelper = null;

	public DatabaseAdapter(Context context) {
		this.mContext = context;
		this.open();
	}

	/**
	 * Replaces both the helper and the connection; getWritableDatabase is the call that triggers
	 * onCreate or onUpgrade when they are needed.
	 */
	public void open() throws SQLException {
		this.mDatabaseHelper = new DatabaseHelper(this.mContext);
		this.mSQLiteDatabase = this.mDatabaseHelper.getWritableDatabase();
	}

	public void close() {
		this.mSQLiteDatabase.close();
		this.mDatabaseHelper.close();
	}

	/**
	 * Also returns true when the table already existed, and returns false only if execSQL throws.
	 */
	public boolean checkAndCreateRootTable() {
		boolean result = true;
		try {			
			this.mSQLiteDatabase.execSQL(rootTableSQL);
		} catch (Exception e) {
			Debug.debug("DBHelper-checkAndCreateRootTable", "Create table pack failed");
			result = false;
		}
		return result;
	}

	/**
	 * Rows inserted later must supply every NOT NULL column here: is_locked, time_used, score,
	 * has_picture_clues, is_checked_answer and is_get_reward.
	 */
	public boolean checkAndCreatePackTable(String tableName) {
		boolean result = true;
		try {
			String puzzleTableString = "CREATE TABLE IF NOT EXISTS `" + tableName + "` (" +
					" id INTEGER PRIMARY KEY AUTOINCREMENT," +
					" puzzle_name TEXT," +
					" puzzle_data TEXT," +
					" is_locked INTEGER NOT NULL," +
					" user_answer TEXT," +
					" time_used INTEGER NOT NULL," +
					" score INTEGER NOT NULL," +
					" has_picture_clues INTEGER NOT NULL," +
					" is_picture_clues_closed_by_user INTEGER," +
					" is_checked_answer INTEGER NOT NULL," +
					" is_get_reward INTEGER NOT NULL" +
					");";
			this.mSQLiteDatabase.execSQL(puzzleTableString);
		} catch (Exception e) {
			Debug.debug("DBHelper-checkAndCreatePackTable", "Create table " + tableName + " failed.");
			result = false;
		}
		return result;
	}
	
	/**
	 * Any rows in the table are lost, and the result is whatever the re-create step returns.
	 */
	public boolean dropAndCreatePackTable(String tableName) {
		boolean result = true;
		try {
			String puzzleTableString = "DROP TABLE IF EXISTS `" + tableName + "`;";			
			this.mSQLiteDatabase.execSQL(puzzleTableString);
			result = this.checkAndCreatePackTable(tableName);
		} catch (Exception e) {
			Debug.debug("DBHelper-dropAndCreatePackTable", "Create table " + tableName + " failed.");
			result = false;
		}
		return result;
	}
	
	/**
	 * Returns false both when the query throws because the table is missing and when the table
	 * exists but has no rows, so an empty pack table reads as absent.
	 */
	public boolean checkTableExists(String name) {
		boolean result = true;
		try {
			Cursor cursor = this.mSQLiteDatabase.rawQuery("SELECT * FROM `" + name + "`;", null);
			int count = cursor.getCount();
			cursor.close();
			if (count == 0) {
				Debug.debug("PacksDataHandle", name + " table count = 0");
				result = false;
			}
		} catch (Exception e) {
			Debug.debug("DBHelper-checkTableExists", "Table `" + name + "` doesn't exist.");
			result = false;
		}
		return result;
	}
	
	/**
	 * Entries pair up as column then value, e.g. {"puzzle_name", "a'b"} gives WHERE puzzle_name =
	 * 'a''b', with AND added after every pair except the last. Values are always compared as
	 * quoted text. Returns null if the query throws; otherwise the caller owns the cursor and must
	 * close it.
	 */
	public Cursor getValueFromTable(String table, String[] where) {
		StringBuilder sqlString = new StringBuilder("SELECT * FROM `" + table + "`");
		if (where != null) {
			sqlString.append(" WHERE ");
			for(int i = 0; i < where.length; i += 2) {
				sqlString.append(where[i].replace("'", "''") + " = '" + where[i+1].replace("'", "''") + "'");
				if (i != where.length - 2) {
					sqlString.append(" AND ");
				}
			}
		}
		sqlString.append(';');
		Debug.debug("DBHelper.getValueFromTable", "SQL String: " + sqlString.toString());
		
		Cursor cursor = null;
		try {
			cursor = this.mSQLiteDatabase.rawQuery(sqlString.toString(), null);			
		} catch (Exception e) {}
		return cursor;
	}
	
	/**
	 * Builds the same WHERE clause as getValueFromTable, but doubles backticks in the table name
	 * and returns -1 when the query fails.
	 */
	public int getCountFromTable(String table, String[] where) {
		table = table.replace("`", "``");
		StringBuilder sqlString = new StringBuilder("SELECT COUNT(*) FROM `" + table + "`");
		if (where != null) {
			sqlString.append(" WHERE ");
			for(int i = 0; i < where.length; i += 2) {
				sqlString.append(where[i].replace("'", "''") + " = '" + where[i+1].replace("'", "''") + "'");
				if (i != where.length - 2) {
					sqlString.append(" AND ");
				}
			}
		}
		sqlString.append(';');
		Debug.debug("DBHelper-getCountFromTable", "SQL String: " + sqlString.toString());
		
		int nums = -1;
		try {
			Cursor cursor = this.mSQLiteDatabase.rawQuery(sqlString.toString(), null);
			// COUNT(*) always yields exactly one row, so reading column 0 of the first row gives
			// the count.
			cursor.moveToFirst();
			nums = cursor.getInt(0);
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return nums;
	}
	
//	update table
	public boolean updateTableValue(String table, String[] where, String[] set) {
		// SET pairs are joined by commas and WHERE pairs by AND, e.g. set {"score", "10",
		// "is_locked", "0"} gives SET score = '10', is_locked = '0'. With a null where, every row
		// in the table is updated.
		table = table.replace("`", "``");
		StringBuilder sqlString = new StringBuilder("UPDATE `" + table + "`");
		
		// set the value
		if (set != null) {
			sqlString.append(" SET ");
			for(int i = 0; i < set.length; i += 2) {
				sqlString.append(set[i].replace("'", "''") + " = '" + set[i+1].replace("'", "''") + "'");
				if (i != set.length - 2) {
					sqlString.append(", ");
				}
			}
		}
		// where
		if (where != null) {
			sqlString.append(" WHERE ");
			for(int i = 0; i < where.length; i += 2) {
				sqlString.append(where[i].replace("'", "''") + " = '" + where[i+1].replace("'", "''") + "'");
				if (i != where.length - 2) {
					sqlString.append(" AND ");
				}
			}
		}		
		sqlString.append(';');
		
		boolean result = true;
		Debug.debug("DBHelper-updateTableValue", "SQL String: "+ sqlString);
		try {
			this.mSQLiteDatabase.execSQL(sqlString.toString());
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}
		return result; 
	}
	
//	Insert values
	public boolean insertToTable(String table, ContentValues contentValues) {
		boolean result = true;
		try {
			// insertOrThrow throws on a constraint failure, such as a missing NOT NULL column, and
			// that failure becomes a false return.
			this.mSQLiteDatabase.insertOrThrow("`" + table + "`", null,
					contentValues);
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}

//	inner class for creating, upgrading
	private static class DatabaseHelper extends SQLiteOpenHelper {
		/**
		 * Binds the helper to the fixed database name and version, so every adapter shares one
		 * database file.
		 */
		DatabaseHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Runs only when the database file is first created, so per-pack tables come later
			// through checkAndCreatePackTable.
			db.execSQL(rootTableSQL);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {			
			// An upgrade discards all pack rows and leaves per-pack tables in place.
			db.execSQL("DROP TABLE IF EXISTS packs");
			this.onCreate(db);
		}
	}
}
