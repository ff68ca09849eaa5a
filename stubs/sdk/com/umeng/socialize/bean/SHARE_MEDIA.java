// Plain stand-in for the umeng share SDK's SHARE_MEDIA: the WeChat share targets the app names.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN, WEIXIN_CIRCLE, WEIXIN_FAVORITE
}
