/*
 * An activity with no members of its own, so all its behaviour comes from WXCallbackActivity.
 */
package com.dortelin.tripmanager.wxapi;

import com.umeng.weixin.callback.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity{
}
