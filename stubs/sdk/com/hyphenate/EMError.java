// Plain stand-in for the Hyphenate chat SDK's EMError: the disconnect codes the app compares with.
package com.hyphenate;

public class EMError {
    /** The same account logged in on another device. */
    public static final int USER_LOGIN_ANOTHER_DEVICE = 206;
    /** The chat account was removed on the server. */
    public static final int USER_REMOVED = 207;
}
