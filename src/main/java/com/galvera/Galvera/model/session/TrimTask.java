/*
 * Trims off the main thread: the target's file path is reserved in the constructor, doInBackground
 * reads the source item's first file, crops every track to the chosen samples and writes the cut
 * with MergeTask.write, and onPostExecute reports the path or frees the reserved slot. Tracks are
 * closed afterwards in every case.
 */
package com.galvera.Galvera.model.session;

import android.os.AsyncTask;

import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.CroppedTrack;

import java.util.List;

/**
 * Cuts the source item's file to [startS, endS] seconds into a new file of the target item. A
 * track with sync samples starts at the last one at or before startS, so the cut opens on a key
 * frame.
 */
public final class TrimTask extends AsyncTask<Void, Void, String> {
    private final Session session;
    private final MergeItem source;
    private final MergeItem target;
    private final double startS;
    private final double endS;
    private final TrimCallback callback;
    private final String targetPath;

    public TrimTask(Session session, MergeItem source, MergeItem target, double startS, double endS, TrimCallback callback) {
        this.session = session;
        this.source = source;
        this.target = target;
        this.startS = startS;
        this.endS = endS;
        this.callback = callback;
        // The path is taken when the task is built, so it is fixed before the work starts and is
        // the same one handed back on failure.
        this.targetPath = session.getNextItemPath(target);
    }

    @Override
    protected final void onPreExecute() {
        callback.onTrimStarted();
    }

    /**
     * Gives the new file's path, or null when the cut failed.
     */
    @Override
    protected final String doInBackground(Void... params) {
        List<Track> tracks = null;
        try {
            // Only the source's first file is cut; any later parts of a multi-part item are not
            // read.
            Movie movie = MovieCreator.build((String) session.getItemFiles(source).get(0));
            tracks = movie.getTracks();
            Movie cut = new Movie();
            for (Track track : tracks) {
                long[] durations = track.getSampleDurations();
                long[] sync = track.getSyncSamples();
                // syncIndex walks the sync list in step with i, so each sample is checked against
                // it in one pass.
                int syncIndex = 0;
                // first and end are sample indexes and the crop keeps first up to but not
                // including end; if both stay 0, the track is cut to nothing.
                long first = 0;
                long end = 0;
                long ticks = 0;
                for (int i = 0; i < durations.length; i++) {
                    // Counted in the track's own units, so a sample that starts exactly at a bound
                    // is judged exactly.
                    double time = (double) ticks / track.getTrackMetaData().getTimescale();
                    // Sync sample numbers start at 1; no list means every sample is one.
                    boolean isSync = sync == null || (syncIndex < sync.length && sync[syncIndex] == i + 1);
                    if (sync != null && isSync) {
                        syncIndex++;
                    }
                    // first keeps moving forward, so it ends on the last sync sample at or before
                    // startS; e.g. sync samples at 0 s, 2 s and 4 s with startS 3 give the 2 s
                    // sample.
                    if (isSync && time <= startS) {
                        first = i;
                    }
                    // end becomes one past the last sample that starts before endS; e.g. 30 fps
                    // samples and endS 1.0 keep samples 0 to 29, as sample 30 starts at exactly
                    // 1.0.
                    if (time < endS) {
                        end = i + 1;
                    }
                    ticks += durations[i];
                }
                cut.addTrack(new CroppedTrack(track, first, end));
            }
            MergeTask.write(cut, targetPath);
            return targetPath;
        } catch (Exception e) {
            // Any failure, including an empty file list failing at get(0), ends in null; the
            // exception itself is not passed on.
            return null;
        } finally {
            if (tracks != null) {
                MergeTask.close(tracks);
            }
        }
    }

    /**
     * A failed cut gives its reserved slot back.
     */
    @Override
    protected final void onPostExecute(String path) {
        if (path != null) {
            callback.onTrimFinished(target, path);
        } else {
            session.removeItemFile(target, targetPath);
            callback.onTrimFailed();
        }
    }
}
