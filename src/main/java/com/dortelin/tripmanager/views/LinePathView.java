/*
 * Collects the finger's stroke in a Path while it is down. When the finger lifts, the stroke is
 * drawn once onto an off-screen ARGB bitmap that keeps every finished stroke. onDraw paints that
 * bitmap and then the stroke still in progress. The bitmap and its canvas come from newBitmap,
 * either when the view first gets a nonzero size or from save if that never happened. save writes
 * only that bitmap, so an unfinished stroke is not in the file. setBackColor affects only later
 * fills by clear or a new bitmap.
 */
package com.dortelin.tripmanager.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 手写签名板: 手指划过的线画在背景色上, save 把整块画板存成 PNG 文件
 */
public class LinePathView extends View {

    private Paint paint;
    private Path path;
    private Bitmap bitmap;
    private Canvas canvas;
    private int backColor = Color.WHITE;
    private float lastX, lastY;

    public LinePathView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(10);
        paint.setColor(Color.BLACK);
        path = new Path();
    }

    public void setBackColor(int backColor) {
        this.backColor = backColor;
    }

    public void setPaintWidth(int width) {
        paint.setStrokeWidth(width);
    }

    public void setPenColor(int color) {
        paint.setColor(color);
    }

    /**
     * 清空画板, 只留背景色
     */
    public void clear() {
        path.reset();
        // canvas stays null until onSizeChanged or save has made a bitmap; the path is still reset
        // and the view redrawn.
        if (canvas != null) {
            canvas.drawColor(backColor);
        }
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // createBitmap rejects a zero size, so the old bitmap is kept then; any other resize
        // replaces it and drops every stroke drawn so far.
        if (w > 0 && h > 0) {
            newBitmap(w, h);
        }
    }

    private void newBitmap(int w, int h) {
        bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmap);
        canvas.drawColor(backColor);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                path.moveTo(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                // The control point is the previous touch and the curve ends halfway to the new
                // one: from (10,10) to (20,30) the curve ends at (15,20).
                path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
                break;
            case MotionEvent.ACTION_UP:
                // Closes the gap from the last midpoint to the lift point; the path is then reset
                // so onDraw does not draw the stroke a second time over the bitmap.
                path.lineTo(x, y);
                if (canvas != null) {
                    canvas.drawPath(path, paint);
                }
                path.reset();
                break;
        }
        // Updated on every action, DOWN included, so the first MOVE curves from the touch-down
        // point.
        lastX = x;
        lastY = y;
        invalidate();
        // Claiming the DOWN event is what makes MOVE and UP keep arriving at this view.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, 0, 0, null);
        }
        canvas.drawPath(path, paint);
    }

    /**
     * 把签名存成 PNG
     */
    public void save(String path) throws IOException {
        if (bitmap == null) {
            // An unmeasured view reports 0, which createBitmap rejects; the file is then a 1x1
            // image of the background colour.
            newBitmap(Math.max(getWidth(), 1), Math.max(getHeight(), 1));
        }
        FileOutputStream out = new FileOutputStream(path);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
    }
}
