/*
 * Chat list entry carrying either a date header text or a message, marked by isHeader.
 */
package com.pritelor.model;

import com.pritelor.parsemodels.PFMessage;

public class ChatMessage {
	public String header;
	public boolean isHeader;
	public PFMessage message;
	
	public ChatMessage(String newheader, boolean newIsHeader, PFMessage _message){
		header = newheader;
		isHeader = newIsHeader;
		this.message = _message;
	}

}
