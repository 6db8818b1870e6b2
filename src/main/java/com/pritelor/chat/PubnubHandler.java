package com.pritelor.chat;

/**
 * Receives the raw payload of a message that arrived on a subscribed channel. PubNubManager calls
 * it on the main thread.
 */
public abstract class PubnubHandler {

    public abstract void receiveMessage(String message);
}
