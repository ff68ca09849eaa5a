/*
 * Pairs a fixed numeric id with a changeable pinned flag for one item.
 */
package com.dortelin.tripmanager.bean;

public class ItemData {

    public final long id;
    public boolean pinned;
    public ItemData(long id) {
        this.id = id;
    }
}
