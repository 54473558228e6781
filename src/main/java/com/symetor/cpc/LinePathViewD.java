/*
 * Records a finger-drawn signature. Each gesture is built as a Path that onDraw shows live over a
 * backing bitmap, and on lift-off the path is painted into that bitmap for good and reset. Each
 * down, move and up event also appends its raw point to the current stroke's list, which
 * getPointData turns into JSON with fastjson. The canvas is created in onSizeChanged, so strokes
 * can only be committed after layout; clear resets bitmap, path, points and the touched flag
 * together.
 */
package com.symetor.cpc;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

/**
 * The signature pad: draws the finger's strokes onto a transparent bitmap and keeps each stroke's points.
 * The pen starts black and 12 px wide.
 */
public class LinePathViewD extends View {
    /**
     * Pen style for both the live path and the committed strokes; round caps and joins keep the
     * thick line smooth at corners.
     */
    private final Paint paint = new Paint();
    private final Path path = new Path();
    /**
     * One list per ACTION_DOWN; each point is a two-element {x, y} array in view pixels.
     */
    private final List<List<float[]>> strokes = new ArrayList<>();
    /**
     * Starts transparent and is only drawn on, so undrawn pixels stay transparent; the white on
     * screen comes from the view's background.
     */
    private Bitmap bitmap;
    private Canvas canvas;
    /**
     * Position of the previous event, used as the control point of the next curve segment.
     */
    private float lastX;
    private float lastY;
    private boolean touched;

    public LinePathViewD(Context context) {
        super(context);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(12);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Bitmap old = bitmap;
        // A new bitmap for each size change, with the old drawing copied in at the top-left; a
        // smaller size crops it and a larger one leaves the new area transparent.
        bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmap);
        if (old != null) {
            canvas.drawBitmap(old, 0, 0, null);
        }
    }

    @Override
    protected void onDraw(Canvas c) {
        super.onDraw(c);
        if (bitmap != null) {
            c.drawBitmap(bitmap, 0, 0, null);
        }
        // The stroke in progress is drawn on top of the bitmap until ACTION_UP commits it.
        c.drawPath(path, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touched = true;
                path.reset();
                path.moveTo(x, y);
                strokes.add(new ArrayList<>());
                break;
            case MotionEvent.ACTION_MOVE:
                // Curves to the midpoint between the previous and current points, using the
                // previous point as control, which smooths the line; e.g. last (10,10) and now
                // (20,30) end the segment at (15,20).
                path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
                break;
            case MotionEvent.ACTION_UP:
                // Closes the gap from the last midpoint to the lift-off point.
                path.lineTo(x, y);
                if (canvas != null) {
                    // canvas is null only before the first onSizeChanged; a stroke finished then
                    // is reset without being kept in the bitmap, though its points are still
                    // recorded.
                    canvas.drawPath(path, paint);
                }
                path.reset();
                break;
            default:
                // Other actions, such as cancel, go to View's handling and record no point.
                return super.onTouchEvent(event);
        }
        // A move or up with no earlier down has no stroke to add to.
        if (!strokes.isEmpty()) {
            strokes.get(strokes.size() - 1).add(new float[]{x, y});
        }
        lastX = x;
        lastY = y;
        invalidate();
        return true;
    }

    /** Whether anything was drawn since the pad was made or cleared. */
    public boolean getTouched() {
        return touched;
    }

    public void clear() {
        if (bitmap != null) {
            bitmap.eraseColor(Color.TRANSPARENT);
        }
        path.reset();
        strokes.clear();
        touched = false;
        invalidate();
    }

    public void setPenColor(int color) {
        // Applies only to strokes drawn after the call; strokes already committed to the bitmap
        // keep their colour.
        paint.setColor(color);
    }

    public void setPaintWidth(int width) {
        paint.setStrokeWidth(width);
    }

    /** The drawing (null before the pad is laid out). */
    public Bitmap getBitMap() {
        return bitmap;
    }

    /** The strokes as JSON: an array of strokes, each an array of [x, y] points. */
    public String getPointData() {
        return JSON.toJSONString(strokes);
    }
}
