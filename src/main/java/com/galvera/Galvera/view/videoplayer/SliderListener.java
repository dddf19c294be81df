/*
 * Reports slider drags: a drag sends one started call, one changed call for its down event and for
 * each move, and then one ended call for the same part.
 */
package com.galvera.Galvera.view.videoplayer;

/**
 * Touches on a GalveraRangeSlider: the value thumb and the min and max handles.
 */
public interface SliderListener {
    void onValueChanged(GalveraRangeSlider slider);

    void onValueDragStarted();

    void onValueDragEnded(GalveraRangeSlider slider);

    void onMinValueChanged(GalveraRangeSlider slider);

    void onMinDragStarted();

    void onMinDragEnded(GalveraRangeSlider slider);

    void onMaxValueChanged(GalveraRangeSlider slider);

    void onMaxDragStarted();

    void onMaxDragEnded();
}
