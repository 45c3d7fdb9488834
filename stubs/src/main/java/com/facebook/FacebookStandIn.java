/*
 * Stand-in for the Facebook SDK (facebook-login / facebook-share): a plain replacement, not the
 * real SDK, that lets the project's code run. No network and no Facebook app: see FacebookStandIn.
 */
package com.facebook;

import android.content.Intent;

/**
 * What the stand-in's Facebook screens answer. The login screen signs in with the account set here,
 * or ends as the user cancelling when none is set (the default); the share screen posts only when a
 * test has said so, else the user cancels. The screens are started with startActivityForResult and
 * answer through the Activity's onActivityResult with the Intent they were started with as the result
 * data (under Robolectric: ShadowActivity.receiveResult).
 */
public class FacebookStandIn {

    public static final String EXTRA_USER_ID = "standin.facebook.user_id";
    public static final String EXTRA_TOKEN = "standin.facebook.token";
    public static final String EXTRA_NAME = "standin.facebook.name";
    public static final String EXTRA_POSTED = "standin.facebook.posted";

    private static String userId;
    private static String token;
    private static String name;
    private static boolean sharePosts;

    /** The account the login screen signs in with; a null user id means the user cancels. */
    public static void setAccount(String userId, String token, String name) {
        FacebookStandIn.userId = userId;
        FacebookStandIn.token = token;
        FacebookStandIn.name = name;
    }

    /** Whether the share screen posts (true) or the user cancels it (false, the default). */
    public static void setSharePosts(boolean posts) {
        sharePosts = posts;
    }

    /** The login screen's Intent, carrying its answer. */
    public static Intent loginScreen() {
        Intent intent = new Intent("com.facebook.standin.LOGIN");
        if (userId != null) {
            intent.putExtra(EXTRA_USER_ID, userId);
            intent.putExtra(EXTRA_TOKEN, token);
            intent.putExtra(EXTRA_NAME, name);
        }
        return intent;
    }

    /** The share screen's Intent, carrying its answer. */
    public static Intent shareScreen() {
        return new Intent("com.facebook.standin.SHARE").putExtra(EXTRA_POSTED, sharePosts);
    }
}
