/*
 * Fetches text from a server by GET or POST through HttpHelper and passes any non-empty reply to
 * the subclass's parseData, returning what it gives. An empty or absent reply returns null without
 * calling parseData, so callers must check for null. Subclasses supply only the parsing into T.
 */
package com.dortelin.tripmanager.http.protocol;

import com.dortelin.tripmanager.http.HttpHelper;
import com.dortelin.tripmanager.utils.StringUtils;

import java.util.HashMap;

public abstract class BaseProtocol<T> {

    public T getData(String url, HashMap<String, String> params) {
        String output = getDataFromServer(url, params);
        if (!StringUtils.isEmpty(output)) {
            return parseData(output);
        } else {
            return null;
        }
    }

    public T postData(String url, HashMap<String, String> params){
        String output = postDataToServer(url, params);
        if (!StringUtils.isEmpty(output)) {
            return parseData(output);
        } else {
            return null;
        }
    }

    private String getDataFromServer(String url, HashMap<String, String> params) {
        String json = HttpHelper.get(url, params);
        return StringUtils.isEmpty(json) ? null : json;
    }

    private String postDataToServer(String url, HashMap<String, String> param) {
        String json = HttpHelper.post(url, param);
        return StringUtils.isEmpty(json) ? null : json;
    }

    public abstract T parseData(String json);
}
