/*
 * Builds the editor player: four overlays, the LOADING state, and a wait on the session for the
 * recording file. When the session says the file is ready, resetVideo makes it the source and
 * plays it; a failure sets ERROR. trimmed and currentVideoPath record which file plays, and
 * showTrimmedVideo switches to the last trimmed file. replay seeks by the range slider's min
 * fraction, so it needs that slider to be inside this view.
 */
package com.galvera.Galvera.view.videoplayer;

import android.content.Context;

import com.galvera.Galvera.R;
import com.galvera.Galvera.debug.DebugLog;
import com.galvera.Galvera.model.session.ItemMergeListener;
import com.galvera.Galvera.model.session.MergeItem;
import com.galvera.Galvera.model.session.Session;
import com.galvera.Galvera.view.videoplayer.controls.EditorButtonsOverlay;
import com.galvera.Galvera.view.videoplayer.controls.EditorPlaybackOverlay;
import com.galvera.Galvera.view.videoplayer.controls.ProcessingOverlay;
import com.galvera.Galvera.view.videoplayer.controls.TrimmerControl;

import java.util.ArrayList;

/**
 * The editor's player: it holds the editor controls and plays a session's recording, or the
 * trimmed video made from it.
 */
public class TrimmablePlayer extends GalveraGenericVideoPlayerView {
    private final Session session;
    /**
     * Null until the session reports the recording ready.
     */
    private String recordingPath;
    private String currentVideoPath;
    private boolean trimmed;

    public TrimmablePlayer(Context context, Session session) {
        super(context);
        this.session = session;
        // The playback buttons lay themselves out below the editor buttons, so those come first.
        addOverlay(new EditorButtonsOverlay(context));
        addOverlay(new EditorPlaybackOverlay(context));
        addOverlay(new TrimmerControl(context));
        addOverlay(new ProcessingOverlay(context));
        // LOADING from the ask until the recording is the source, which may wait for a merge.
        setState(PlayerState.LOADING);
        // The callback may come long after construction, and the player stays in LOADING until
        // then.
        session.addItemListener(MergeItem.VIDEO, new ItemMergeListener() {
            @Override
            public void onItemReady(MergeItem item, String path) {
                recordingPath = path;
                resetVideo();
            }

            @Override
            public void onItemFailed(MergeItem item, Exception exception) {
                DebugLog.error("Can't load the recording: " + exception);
                setState(PlayerState.ERROR);
            }
        });
    }

    public final Session getSession() {
        return session;
    }

    /**
     * The file now playing: the recording or the trimmed video; null until the recording is ready.
     */
    public final String getCurrentVideoPath() {
        return currentVideoPath;
    }

    /**
     * The trimmed video plays whole; the recording plays from the trimmer's selection.
     */
    public final boolean isTrimmed() {
        return trimmed;
    }

    /**
     * Plays the session's newest trimmed video.
     */
    public final void showTrimmedVideo() {
        // Needs at least one trimmed file; the last one in the list is the one played.
        ArrayList files = session.getItemFiles(MergeItem.TRIMMED_VIDEO);
        trimmed = true;
        playFile((String) files.get(files.size() - 1));
    }

    /**
     * Plays the recording again.
     */
    public final void resetVideo() {
        trimmed = false;
        playFile(recordingPath);
    }

    /**
     * Plays from the start of the trimmer's selection.
     */
    public final void replay() {
        GalveraRangeSlider slider = (GalveraRangeSlider) findViewById(R.id.editorRangeSlider);
        // Fraction times duration gives milliseconds: a min of 0.25 on a 40000 ms video seeks to
        // 10000.
        seekTo((int) (slider.getMinValue() * getDuration()));
        play();
    }

    private void playFile(String path) {
        // Set before setSource, so getCurrentVideoPath names the new file as soon as playback is
        // asked for.
        currentVideoPath = path;
        setSource(path);
        play();
    }
}
