// Stand-in for the Facebook Android SDK 3.x com.facebook.Request: a sign-in service stand-in;
// the real SDK can't be had here. Answers from the stand-in account, read from Java system
// properties: telrivia.facebook.id, telrivia.facebook.name and telrivia.facebook.friends
// ("id:name,id:name").
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Request {

    /** Recipient ids of the app requests sent through the stand-in ("" when none was given). */
    public static final List<String> sentAppRequests = Collections.synchronizedList(new ArrayList<String>());

    private final Runnable delivery;

    private Request(Runnable delivery) {
        this.delivery = delivery;
    }

    public static Request newMeRequest(Session session, final GraphUserCallback callback) {
        return new Request(new Runnable() {
            @Override
            public void run() {
                GraphUser me = graphUser(System.getProperty("telrivia.facebook.id", "1000000000001"),
                        System.getProperty("telrivia.facebook.name", "Facebook Tester"));
                callback.onCompleted(me, new Response());
            }
        });
    }

    public static Request newMyFriendsRequest(Session session, final GraphUserListCallback callback) {
        return new Request(new Runnable() {
            @Override
            public void run() {
                List<GraphUser> friends = new ArrayList<GraphUser>();
                String list = System.getProperty("telrivia.facebook.friends", "1000000000002:Fay Friend,1000000000003:Finn Friend");
                for (String friend : list.split(",")) {
                    String[] idAndName = friend.split(":", 2);
                    friends.add(graphUser(idAndName[0], idAndName[1]));
                }
                callback.onCompleted(friends, new Response());
            }
        });
    }

    /**
     * Delivers the answer on the main looper.
     */
    public final void executeAsync() {
        new Handler(Looper.getMainLooper()).post(delivery);
    }

    private static GraphUser graphUser(final String id, final String name) {
        return new GraphUser() {
            @Override
            public String getId() {
                return id;
            }

            @Override
            public String getName() {
                return name;
            }
        };
    }

    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }

    public interface GraphUserListCallback {
        void onCompleted(List<GraphUser> users, Response response);
    }
}
