/*
 * Draws a seek bar and turns touches on it into fractions of its width. onTouchEvent chooses on
 * ACTION_DOWN which part the gesture moves and stores it in dragged. Every later event goes to
 * moveTo, which clamps the new fraction against the other handles and reports it, until up or
 * cancel sends the matching end callback. onDraw paints straight from the same fields, which is
 * why most setters call invalidate.
 */
package com.galvera.Galvera.view.videoplayer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A horizontal slider of fractions from 0 to 1: a value thumb, the stream progress behind it, and
 * optional min and max handles that keep at least minSelection apart. Only touches reach the
 * listener; the setters do not.
 */
public class GalveraRangeSlider extends View {
    /**
     * Codes for dragged: the value thumb, the min handle or the max handle.
     */
    private static final int VALUE = 0;
    private static final int MIN = 1;
    private static final int MAX = 2;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private SliderListener listener;
    private float value;
    private float minValue;
    private float maxValue = 1.0f;
    private float minSelection;
    private float streamProgress;
    private boolean showMinMaxButtons;
    private boolean allowMinMaxExceedValue;
    /**
     * Set on each ACTION_DOWN and read by every move and end event of that gesture; VALUE until
     * the first touch.
     */
    private int dragged = VALUE;

    public GalveraRangeSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final void setListener(SliderListener listener) {
        this.listener = listener;
    }

    public final float getValue() {
        return value;
    }

    public final void setValue(float value) {
        this.value = value;
        invalidate();
    }

    public final float getMinValue() {
        return minValue;
    }

    public final void setMinValue(float minValue) {
        this.minValue = minValue;
        invalidate();
    }

    public final float getMaxValue() {
        return maxValue;
    }

    public final void setMaxValue(float maxValue) {
        this.maxValue = maxValue;
        invalidate();
    }

    public final float getMinSelection() {
        return minSelection;
    }

    public final void setMinSelection(float minSelection) {
        this.minSelection = minSelection;
    }

    public final void setShowMinMaxButtons(boolean show) {
        showMinMaxButtons = show;
        invalidate();
    }

    /**
     * Whether the min and max handles may be dragged past the value thumb.
     */
    public final void setAllowMinMaxExceedValue(boolean allow) {
        allowMinMaxExceedValue = allow;
    }

    public final void setStreamProgress(float progress) {
        streamProgress = progress;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false refuses the gesture, so its later events do not come here; the width
        // check also keeps the division below from dividing by zero.
        if (listener == null || getWidth() == 0) {
            return false;
        }
        // Touch x as a fraction of the width, clamped so a drag off either edge holds at 0 or 1;
        // on a 300 px view, x = 450 gives 1.
        float x = Math.max(0.0f, Math.min(1.0f, event.getX() / getWidth()));
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A touch within 24 dp of a shown handle drags it; any other drags the value.
                float slop = 24 * getResources().getDisplayMetrics().density / getWidth();
                // MIN is tested before MAX, so when both handles are within slop the min handle
                // wins. With density 2 on a 480 px view, slop is 24 * 2 / 480 = 0.1.
                dragged = showMinMaxButtons && Math.abs(x - minValue) < slop ? MIN : showMinMaxButtons && Math.abs(x - maxValue) < slop ? MAX : VALUE;
                if (dragged == MIN) {
                    listener.onMinDragStarted();
                } else if (dragged == MAX) {
                    listener.onMaxDragStarted();
                } else {
                    listener.onValueDragStarted();
                }
                // The down event moves the part too, so a plain tap jumps the thumb to the touch.
                moveTo(x);
                break;
            case MotionEvent.ACTION_MOVE:
                moveTo(x);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragged == MIN) {
                    listener.onMinDragEnded(this);
                } else if (dragged == MAX) {
                    listener.onMaxDragEnded();
                } else {
                    listener.onValueDragEnded(this);
                }
                break;
            default:
                break;
        }
        // Repaints after every event, including ones that change nothing.
        invalidate();
        return true;
    }

    /**
     * Clamps x for the part being dragged, stores it and reports it; the listener is known to be
     * set because onTouchEvent checked it.
     */
    private void moveTo(float x) {
        if (dragged == MIN) {
            // Min stays within [0, maxValue - minSelection]; with max 0.8 and minSelection 0.1, a
            // touch at 0.75 gives 0.7.
            minValue = Math.max(0.0f, Math.min(x, maxValue - minSelection));
            // Unless handles may pass the thumb, min is also held at or below value: with value
            // 0.5, a min of 0.7 becomes 0.5.
            minValue = allowMinMaxExceedValue ? minValue : Math.min(minValue, value);
            listener.onMinValueChanged(this);
        } else if (dragged == MAX) {
            // Mirror of the min case: max stays within [minValue + minSelection, 1].
            maxValue = Math.min(1.0f, Math.max(x, minValue + minSelection));
            maxValue = allowMinMaxExceedValue ? maxValue : Math.max(maxValue, value);
            listener.onMaxValueChanged(this);
        } else {
            // The thumb stays between the handles even while they are hidden.
            value = Math.max(minValue, Math.min(x, maxValue));
            listener.onValueChanged(this);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Layers are drawn in order, so later ones cover earlier ones: track, stream progress,
        // handles, then the value circle on top.
        float width = getWidth();
        float middle = getHeight() / 2.0f;
        paint.setColor(0xFF555555);
        canvas.drawRect(0, middle - 2, width, middle + 2, paint);
        paint.setColor(0xFFAAAAAA);
        // Progress is a width fraction like the other values: 0.5 fills half the track.
        canvas.drawRect(0, middle - 2, width * streamProgress, middle + 2, paint);
        if (showMinMaxButtons) {
            paint.setColor(0xFFFFC107);
            canvas.drawRect(width * minValue - 6, 0, width * minValue + 6, getHeight(), paint);
            canvas.drawRect(width * maxValue - 6, 0, width * maxValue + 6, getHeight(), paint);
        }
        paint.setColor(0xFFFFFFFF);
        // The circle's radius is a quarter of the view's height.
        canvas.drawCircle(width * value, middle, middle / 2, paint);
    }
}
