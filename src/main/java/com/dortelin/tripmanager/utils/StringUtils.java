package com.dortelin.tripmanager.utils;

public class StringUtils {

    /**
     * null, 空串和空白都视为空
     */
    public static boolean isEmpty(String value) {
        return value == null || value.trim().length() == 0;
    }
}
