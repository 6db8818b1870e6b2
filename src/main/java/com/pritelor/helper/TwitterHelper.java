/*
 * Keeps a Twitter client and a request token as static, class-wide state.
 */
package com.pritelor.helper;

import twitter4j.Twitter;
import twitter4j.auth.RequestToken;

public class TwitterHelper {

	private static Twitter twitter;
	private static RequestToken requestToken;
}
