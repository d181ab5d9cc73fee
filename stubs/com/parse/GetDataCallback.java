// Stand-in for the Parse client's file download callback (the game's server is not rebuilt here).
package com.parse;

public abstract class GetDataCallback {
	public abstract void done(byte[] data, ParseException e);
}
