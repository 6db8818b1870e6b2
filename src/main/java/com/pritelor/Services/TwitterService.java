/*
 * Reads and writes the signed-in user's Twitter data through one lazily created shared instance.
 * parseTwitterInfo runs a signed GET of the account on an AsyncTask; back on the main thread,
 * parseResponse copies the name onto the current PFUser and passes the profile image URL to the
 * stored completion. getFriends pages through followers and then followings using the token pair
 * saved in AppCommon. postInviteTweet posts the shared item's caption, link and an @mention with
 * the app icon attached. Both of these work on a new thread and call their completion there.
 */
package com.pritelor.Services;

import android.os.AsyncTask;
import android.util.Log;

import com.dratavan.telrivia.R;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.pritelor.model.Contact;
import com.pritelor.parsemodels.PFUser;
import com.pritelor.utilities.AppCommon;
import com.pritelor.view.FragmentInvitation;
import com.chatpp.appkeys.AppKeys;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.parse.ParseTwitterUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

import twitter4j.PagableResponseList;
import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.User;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

public class TwitterService {

    /**
     * The lookup started by the latest parseTwitterInfo call, kept so that the next call can
     * cancel it.
     */
    HTTPAsyncRequest    _asyncRequest;
    /**
     * Handler of the latest parseTwitterInfo call, read by onPostExecute when the lookup ends;
     * each new call overwrites it.
     */
    ServiceHandler      _completion;
    private static TwitterService _instance;

    /**
     * Created on the first call and reused afterwards, so every caller shares _completion and
     * _asyncRequest.
     */
    public static TwitterService getInstance() {
        if ( _instance == null ) {
            _instance = new TwitterService();
        }
        return _instance;
    }


    // ----- Request to get profile picture url
    private String parseResponse( String response ) {

        Log.i("Twitter : ",response );
        try {
            // Bad JSON, a non-object body or a null current user throws into the empty catch, and
            // the method then returns null.
            JsonElement jelement = new JsonParser().parse(response);
            JsonObject  jobject = jelement.getAsJsonObject();
            JsonElement imageObject = jobject.get( "profile_image_url_https");
            JsonElement nameObject = jobject.get( "name");

            // The name becomes the display name, and its lowercase form becomes the search name
            // ("Blue Fox" gives "blue fox"). Search is switched off. This happens even when no
            // image URL follows.
            if ( nameObject != null ) {
                PFUser user = (PFUser) PFUser.getCurrentUser();
                user.setDisplayName(nameObject.getAsString());
                user.setSearchName( nameObject.getAsString().toLowerCase() );
                user.setAllowSearch( false );
            }

            // Every "_normal" is removed, so ".../pic_normal.png" becomes ".../pic.png".
            if ( imageObject != null ) {
                String pImageURL = imageObject.getAsString();
                pImageURL = pImageURL.replace( "_normal", "" );
                return pImageURL;
            }
        }
        catch (Exception e) {
        }
        return null;
    }

    /**
     * A cancelled AsyncTask skips onPostExecute, so the old lookup never reaches any completion.
     */
    private void abortRequest() {
        if ( _asyncRequest != null ) {
            _asyncRequest.cancel( true );
        }
    }

    /**
     * The completion gets the image URL, or null, plus a null error. If the request itself failed,
     * the completion is not called at all.
     */
    public void parseTwitterInfo( ServiceHandler completion ) {
        _completion = completion;
        abortRequest();

        // Appends the verify_credentials path to twitter4j's configured REST base URL.
        String twitterUrl = twitter4j.conf.ConfigurationContext.getInstance().getRestBaseURL() + "account/verify_credentials.json";
        // doInBackground reads only the first argument. The cast works because execute returns the
        // task itself.
        _asyncRequest = (HTTPAsyncRequest) new HTTPAsyncRequest().execute(twitterUrl, null, null);
    }


    /**
     * Loads followers and following on a background thread and passes them to the completion.
     */
    public void getFriends( final ServiceHandler completion ) {
        // The list is never null but may be empty or partial, because getFriends() swallows
        // Twitter errors. The error argument is always null, and done runs on this new thread, not
        // the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<Contact> friends = getFriends();
                if ( completion != null ) {
                    completion.done( friends, null );
                }

            }
        }).start();
    }

    /**
     * getFriends and postInviteTweet read these same two keys to build their credentials.
     */
    public static void resetTokenKeys() {
        AppCommon.storeString("", "oauth_token");
        AppCommon.storeString("", "oauth_token_secret" );
    }


    /**
     * Blocks on several network calls, so it must run off the main thread, as the public
     * getFriends does.
     */
    List<Contact> getFriends() {

        List<Contact> friends = new ArrayList<>();
        try {
            String oauthAccessToken       = AppCommon.getString( "oauth_token");
            String oAuthAccessTokenSecret = AppCommon.getString( "oauth_token_secret" );

            ConfigurationBuilder confbuilder = new ConfigurationBuilder();
            Configuration conf  = confbuilder
                    .setOAuthConsumerKey       ( AppKeys.TwitterConsumerKey )
                    .setOAuthConsumerSecret    ( AppKeys.TwitterSecretKey )
                    .setOAuthAccessToken       (oauthAccessToken)
                    .setOAuthAccessTokenSecret (oAuthAccessTokenSecret).build();


            TwitterFactory factory = new TwitterFactory(conf);
            Twitter twitter        = factory.getInstance();
            PagableResponseList<User> listUsers;
            // Cursor -1 asks for the first page of up to 200 users, and the loop stops when the
            // next cursor is 0. For example, 450 followers at a full 200 per page take three
            // calls: 200, 200 and 50.
            long cursor = -1;

            //get list of followers
            do {
                listUsers = twitter.getFollowersList ( twitter.getScreenName(), cursor, 200);

                for (User user : listUsers) {
                    Contact ct = new Contact();
                    ct.name  = user.getName();
                    ct.socialId  = user.getScreenName();
                    ct.imageURL  = user.getProfileImageURL();
                    ct.type      = FragmentInvitation.InviteType.kTwitter;

                    friends.add(ct);
                }
            } while ( ( cursor = listUsers.getNextCursor() ) != 0 );

            // The first loop leaves the cursor at 0, so it goes back to -1 to start the followings
            // from their first page. Anyone who both follows and is followed is added twice.
            cursor = -1;
            //get list of following
            do {
                listUsers = twitter.getFriendsList(twitter.getScreenName(), cursor, 200);

                for (User user : listUsers) {
                    Contact ct = new Contact();
                    ct.name  = user.getName();
                    ct.socialId  = user.getScreenName();
                    ct.imageURL  = user.getProfileImageURL();
                    ct.type  = FragmentInvitation.InviteType.kTwitter;
                    friends.add(ct);
                }
            } while ( ( cursor = listUsers.getNextCursor() ) != 0 );

        } catch (TwitterException te) {
            te.printStackTrace();
        }

        return friends;
    }

    /**
     * Credentials are built on the calling thread and the upload runs on a new thread.
     * AppCommon.sharingItem and AppCommon.context must be set before that thread runs.
     */
    public void postInviteTweet( final String screenName, final ServiceHandler completion ) {
        String oauthAccessToken  = AppCommon.getString( "oauth_token");
        String oAuthAccessTokenSecret = AppCommon.getString( "oauth_token_secret" );

        ConfigurationBuilder confbuilder = new ConfigurationBuilder();
        Configuration conf  = confbuilder
                .setOAuthConsumerKey       ( AppKeys.TwitterConsumerKey )
                .setOAuthConsumerSecret    ( AppKeys.TwitterSecretKey )
                .setOAuthAccessToken       ( oauthAccessToken )
                .setOAuthAccessTokenSecret ( oAuthAccessTokenSecret)
                .build();

        TwitterFactory factory = new TwitterFactory(conf);
        final Twitter  twitter        = factory.getInstance();


        new Thread(new Runnable() {
            @Override
            public void run() {
                try (InputStream inputStream = AppCommon.context.getResources().openRawResource(R.drawable.telrivia_share_icon)) {

                    // A screenName of "blue" makes the text end in " @blue".
                    String message = AppCommon.sharingItem.getCaption() +" "+ AppCommon.sharingItem.getLink() +" @"+ screenName;
                    StatusUpdate sUpdate = new StatusUpdate( message );

                    // The drawable's raw bytes are attached as the tweet image under the name
                    // "telrivia_icon".
                    sUpdate.setMedia("telrivia_icon",inputStream);

                    // Blocks until the tweet is posted. On success, the completion gets two nulls
                    // on this worker thread.
                    twitter.updateStatus(sUpdate);

                    if ( completion != null ) {
                        completion.done( null, null );
                    }


                } catch (TwitterException te) {
                    te.printStackTrace();
                    if ( completion != null ) {
                        completion.done( null, te );
                    }
                } catch (IOException e) {
                    // This IOException can only come from closing the stream; it is printed, and
                    // the completion is not called for it.
                    e.printStackTrace();
                }
            }
        }).start();

    }

    /**
     * A Volley request whose parse step builds the follower-and-following list. It uses a
     * default-configured TwitterFactory instead of the stored tokens, takes HTTPS image URLs and
     * sets no contact type.
     */
    private class getFriendsRequest extends Request<List<Contact>> {

        String                                  url;
        Response.Listener<Object> listener;
        Response.ErrorListener                  errorListener;

        public getFriendsRequest(Response.Listener<Object> listener, Response.ErrorListener errorListener) {
            // Volley gets an empty URL and no error listener; errors reach errorListener through
            // the overridden deliverError.
            super( Request.Method.GET, "", null);
            this.listener = listener;
            this.errorListener = errorListener;
        }

        @Override
        protected void deliverResponse( List<Contact> response) {
            if ( this.listener != null ) {
                this.listener.onResponse( response );
            }
        }

        @Override
        public void deliverError( VolleyError error ) {
            if ( errorListener != null ) {
                errorListener.onErrorResponse( error );
            }
        }

        @Override
        protected Response<List<Contact>> parseNetworkResponse( NetworkResponse response ) {

            if ( url == null ) {
                return null;
            }
            try {
                List<Contact> friends = new ArrayList<>();
                try {
                    Twitter twitter = new TwitterFactory().getInstance();
                    PagableResponseList<User> listUsers;
                    long cursor = -1;
                    //get list of followers
                    do {
                        listUsers = twitter.getFollowersList(twitter.getScreenName(), cursor,200);

                        for (User user : listUsers) {
                            Contact ct = new Contact();
                            ct.name  = user.getName();
                            ct.socialId  = user.getScreenName();
                            ct.imageURL  = user.getProfileImageURLHttps();
                            friends.add(ct);
                        }
                    } while ( ( cursor = listUsers.getNextCursor() ) != 0 );

                    //get list of following
                    do {
                        listUsers = twitter.getFriendsList(twitter.getScreenName(), cursor, 200);

                        for (User user : listUsers) {
                            Contact ct = new Contact();
                            ct.name  = user.getName();
                            ct.socialId  = user.getScreenName();
                            ct.imageURL  = user.getProfileImageURLHttps();
                            friends.add(ct);
                        }
                    } while ( ( cursor = listUsers.getNextCursor() ) != 0 );

                } catch (TwitterException te) {
                    te.printStackTrace();
                }
                // Wraps the list with cache headers from the HTTP response; any other exception
                // becomes a ParseError.
                return Response.success( friends, HttpHeaderParser.parseCacheHeaders(response));
            }
            catch (Exception e) {
                e.printStackTrace();
                return Response.error(new ParseError(e));
            }
        }
    }


    /**
     * Declared inner so it can reach parseResponse and the service's shared _completion.
     * doInBackground runs on a worker thread and onPostExecute on the main thread.
     */
    public class HTTPAsyncRequest extends AsyncTask<String,Integer,String> {

        @Override
        protected String doInBackground( String... params ) {
            return getData(params[0]);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute( String response ) {
            // A null body means getData failed; no completion is called then.
            if ( response != null ) {
                super.onPostExecute(response);

                String image = parseResponse( response );
                if ( _completion != null ) {
                    _completion.done( image, null );
                }
            }
        }

        /**
         * Signs the GET with the Twitter session held by ParseTwitterUtils, so the user must be
         * signed in through it. The body is returned whatever the HTTP status.
         */
        public String getData(String url) {

            String htmlResult = null;

            try {
                HttpClient    client     = new DefaultHttpClient();
                HttpGet       verifyGet  = new HttpGet( url );
                ParseTwitterUtils.getTwitter().signRequest(verifyGet);

                HttpResponse  httpResponse   = client.execute(verifyGet);
                HttpEntity    httpEntity     = httpResponse.getEntity();

                htmlResult          = EntityUtils.toString(httpEntity);
            }
            catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            catch (ClientProtocolException e) {
                e.printStackTrace();
            }
            catch (IOException e) {
                e.printStackTrace();
            }
            return htmlResult;
        }
    }
}
