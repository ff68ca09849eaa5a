/*
 * Sends GET, POST and file-upload requests through HttpHelper and wraps each reply in an
 * HttpResult. JSON replies are read for rec_code, rec_msg and obj, while getHtmlFromServer keeps
 * the raw text as it is. An empty reply or bad JSON gives a default HttpResult rather than an
 * exception.
 */
package com.dortelin.tripmanager.http.request;

import com.dortelin.tripmanager.bean.HttpResult;
import com.dortelin.tripmanager.http.HttpHelper;
import com.dortelin.tripmanager.utils.StringUtils;

import java.io.File;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpRequest {

    public HttpResult getDataFromServer(String url, HashMap<String, String> params) {
        String json = HttpHelper.get(url, params);
        return StringUtils.isEmpty(json) ? new HttpResult() : parse(json);
    }

    public HttpResult getHtmlFromServer(String url, HashMap<String, String> params) {
        String json = HttpHelper.get(url, params);
        boolean isJsonEmpty = StringUtils.isEmpty(json);

        HttpResult result = new HttpResult();
        // An empty reply gives code -1, status false, a fixed failure message and empty data. Any
        // other reply gives code 0, status true, "OK" and the whole text as data.
        result.code = isJsonEmpty ? -1 : 0;
        result.msg = isJsonEmpty ? "失败" : "OK";
        result.data = isJsonEmpty ? "" : json;
        result.status = !isJsonEmpty;
        return result;
    }

    private HttpResult parse(String json) {
        try {
            JSONObject object = new JSONObject(json);
            HttpResult result = new HttpResult();
            // A rec_code of 0 marks success. optInt also reads a missing rec_code as 0, so JSON
            // without that key counts as successful. optString returns obj as text, even when obj
            // is a nested object.
            result.status = object.optInt("rec_code") == 0;
            result.msg = object.optString("rec_msg");
            result.data = object.optString("obj");
            result.code = object.optInt("rec_code");
            return result;
        } catch (JSONException e) {
            e.printStackTrace();
            return new HttpResult();
        }

    }

    public HttpResult postDataToServer(String url, HashMap<String, String> param) {
        String json = HttpHelper.post(url, param);
        return StringUtils.isEmpty(json) ? new HttpResult() : parse(json);
    }

    public HttpResult uploadFileToServer(String url, HashMap<String, String> param, File file) {
        String json = HttpHelper.upload(url, param, file);
        return StringUtils.isEmpty(json) ? new HttpResult() : parse(json);
    }

}
