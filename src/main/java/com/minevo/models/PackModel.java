/*
 * A plain data holder for one puzzle pack, with its name, puzzle count, lock flag, update stamp
 * and id; counts start at -1.
 */
package com.minevo.models;

public class PackModel {
	public String packName,updatedAt,objectID;
	/**
	 * -1 marks a count that has not been computed yet; puzzleCount has no such marker.
	 */
	public int puzzleCount,userNotPlayedCount=-1,lockedCount=-1,checkedCount=-1;//-1 indicate not initial
	public boolean isLocked;
	public PackModel(String pack_name, int puzzle_count, boolean is_locked, String updated_at, String object_ID)
	{
		packName = pack_name;
		puzzleCount = puzzle_count;
		isLocked = is_locked;
		updatedAt = updated_at;
		objectID = object_ID;
	}
}
