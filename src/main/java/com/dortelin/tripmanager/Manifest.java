/*
 * Holds a custom permission name for the push service as a nested static string constant.
 */
package com.dortelin.tripmanager;

public final class Manifest
{
    public static final class permission
    {
        /**
         * 百度Push
         */
        public static final String tripmanager = "baidu.push.permission.WRITE_PUSHINFOPROVIDER.com.shyx.tripmanager";
    }
}
