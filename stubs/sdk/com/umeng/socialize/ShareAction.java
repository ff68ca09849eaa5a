// Plain stand-in for the umeng share SDK's ShareAction: a share board listing the targets; picking one reports the share as done.
package com.umeng.socialize;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

/**
 * The chained setters keep the media, the targets and the listener; in this stub onError and
 * onCancel are never called, whereas umeng's ShareAction reports failed or cancelled shares
 * through them.
 */
public class ShareAction {
    private final Activity activity;
    private UMWeb web;
    private SHARE_MEDIA[] displayList = SHARE_MEDIA.values();
    private UMShareListener callback;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction withMedia(UMWeb web) {
        this.web = web;
        return this;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... platforms) {
        this.displayList = platforms;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.callback = listener;
        return this;
    }

    /** Shows the board; a picked target gets onStart and then onResult (nothing is sent anywhere). */
    public void open() {
        String[] names = new String[displayList.length];
        for (int i = 0; i < displayList.length; i++) {
            names[i] = labelOf(displayList[i]);
        }
        new AlertDialog.Builder(activity)
                .setTitle(web == null ? "分享" : web.getTitle())
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (callback != null) {
                            callback.onStart(displayList[which]);
                            callback.onResult(displayList[which]);
                        }
                    }
                })
                .show();
    }

    private static String labelOf(SHARE_MEDIA platform) {
        switch (platform) {
            case WEIXIN_CIRCLE:
                return "微信朋友圈";
            case WEIXIN_FAVORITE:
                return "微信收藏";
            default:
                return "微信好友";
        }
    }
}
