package com.pritelor.parse;

import com.parse.ParseException;

/* This handler will handle callback ,receiver object from parse*/
public abstract class ParseHandler {

	/**
	 * Empty defaults, so subclasses override only the callbacks they use.
	 */
	public void done(Object object, ParseException e) {
	};

	public void done(int totalRegisteredUser) {
	};
	public void done(boolean success, String message)
	{
		
	}
}
