// Stand-in for XRecyclerView's ProgressStyle: the names of the progress styles the app sets.
package com.jcodecraeer.xrecyclerview;

public class ProgressStyle {
    public static final int BallPulse = 0;
    public static final int BallClipRotatePulse = 3;
    public static final int SquareSpin = 4;
}
