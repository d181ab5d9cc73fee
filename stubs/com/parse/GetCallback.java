// Stand-in for the Parse client's query callback (the game's server is not rebuilt here).
package com.parse;

public abstract class GetCallback {
	/** Called on the main thread with the object found, or with null and the error. */
	public abstract void done(ParseObject object, ParseException e);
}
