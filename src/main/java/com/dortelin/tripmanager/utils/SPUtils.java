/*
 * Keeps app settings in one private SharedPreferences file, mostly as a single JSON object under
 * the "data" key that is mirrored in memory. The preferences handle and the parsed object are
 * static, so every instance shares them, and getInstance reloads both from disk on each call.
 * getVal, getInt and getBoolean read only the in-memory object, while putVal and putData update it
 * and write the whole document back. putString and getString bypass the JSON and use plain
 * preference keys. Writes use commit, so they finish synchronously on the calling thread.
 */
package com.dortelin.tripmanager.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SPUtils {
    private static final String SP_NAME = "jwkj_tripper.pref";
    public static final String USER_NAME = "username";
    public static final String PASSWORD  = "password";
    public static final String EMERGENCY_CALL = "emergency_call";//紧急联系人
    public static final String SEARCH_HISTORY = "search_history";
    public static final String LOCATED_CITY = "located_city";//当前城市
    public static final String DATA = "data";

    private static JSONObject mObj;

    private static SharedPreferences mSp;
    /**
     * Replaced on every getInstance call; it holds no state of its own.
     */
    private static SPUtils instance;

    private SPUtils() {
    }

    /**
     * Must run before any other method, since mSp and mObj stay null until it does.
     */
    public static synchronized SPUtils getInstance(Context context) {
        instance = new SPUtils();
        mSp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        String dataStr = mSp.getString(DATA, "");
        if (!TextUtils.isEmpty(dataStr)) {
            try {
                // If the stored JSON is malformed, mObj keeps its previous value, or starts empty
                // on first load.
                mObj = new JSONObject(dataStr);
            } catch (JSONException e) {
                e.printStackTrace();
                if (mObj == null) {
                    mObj = new JSONObject();
                }
            }
        } else {
            mObj = new JSONObject();
        }
        return instance;
    }

    public void refreshData() {
        String dataStr = mSp.getString(DATA, "");
        if (!TextUtils.isEmpty(dataStr)) {
            try {
                // A parse error here leaves mObj unchanged, so stale values can outlive a damaged
                // disk copy.
                mObj = new JSONObject(dataStr);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            mObj = new JSONObject();
        }
    }

    public String getVal(String key, String defVal) {
        String temp = mObj.optString(key, defVal);
        // optString returns the text "null" for a JSON null, so that is treated as missing too:
        // getVal("k", "x") gives "x" for absent, empty or null values.
        if (TextUtils.isEmpty(temp) || temp.equals("null")) {
            return defVal;
        } else {
            return temp;
        }
    }

    public boolean isEmpty() {
        // Checks the disk copy, not mObj, so after a failed reload the two can disagree.
        return mSp.getString(DATA, "").isEmpty();
    }

    /**
     * Clears the disk copy and mObj, so a later putVal does not write the old values back.
     */
    public void clear() {
        mSp.edit().putString(DATA, "").commit();
        mObj = new JSONObject();
    }

    public int getInt(String key, int defVal) {
        // optInt also converts numeric strings, so a stored "5" returns 5; non-numeric values give
        // defVal.
        return mObj.optInt(key, defVal);
    }

    public boolean getBoolean(String key, boolean defVal) {
        return mObj.optBoolean(key, defVal);
    }

    /**
     * The raw string is saved only if it parses; otherwise neither mObj nor the stored data
     * change.
     */
    public void putData(String data) {
        try {
            mObj = new JSONObject(data);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        mSp.edit().putString(DATA, data).commit();
    }

    public void putVal(String key, String value) {
        try {
            mObj.put(key, value);
            // Each call rewrites the entire JSON document; an existing key has its value
            // overwritten.
            mSp.edit().putString(DATA, mObj.toString()).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void putString(String key, String value) {
        // Plain keys sit beside "data" in the same file, are invisible to getVal and survive
        // clear().
        mSp.edit().putString(key, value).commit();
    }

    public String getString(String key, String defVal) {
        return mSp.getString(key, defVal);
    }
}
