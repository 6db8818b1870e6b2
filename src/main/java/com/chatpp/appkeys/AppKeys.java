package com.chatpp.appkeys;

/**
 * Keys of the services the app signs in to. These are the local Parse server's (stubs/parse-server)
 * and the ids that the Facebook and Twitter sign-in stand-ins (stubs/java) accept.
 */
public class AppKeys {
    public static final String ParseApplicationId = "telriviaAppId";
    public static final String ParseClientKey = "telriviaClientKey";
    public static final String FacebookId = "000000000000001";
    public static final String TwitterConsumerKey = "telrivia-consumer-key";
    public static final String TwitterSecretKey = "telrivia-consumer-secret";
}
