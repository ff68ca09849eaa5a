/*
 * Groups the app's social-share and push service keys as static string constants.
 */
package com.dortelin.tripmanager;

public class Constants
{
    // 友盟
    public static final String WECHAT_APPID  = "YOUR_WECHAT_APP_ID";
    public static final String WECHAT_SECRET = "YOUR_WECHAT_APP_SECRET";

    // 百度push服务key
    public static final String BAIDU_PUSH_KEY  = "YOUR_BAIDU_PUSH_KEY";
    public static final String HUAWEI_PUSH_KEY = "options.setHuaweiPushAppId(appId)";
}
