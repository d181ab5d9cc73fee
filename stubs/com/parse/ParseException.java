// Stand-in for the Parse client's error type (the game's server is not rebuilt here).
package com.parse;

public class ParseException extends Exception {
	public ParseException(String message) {
		super(message);
	}
}
