/*
 * Runs a merge off the main thread: the file list is copied from the session when the task is
 * made, doInBackground parses every part and groups its tracks by handler type, builds one movie
 * and writes it, and onPostExecute reports the path or the exception to the listener on the main
 * thread. Every opened track is closed whether or not the merge succeeds. write and close are
 * shared with TrimTask.
 */
package com.galvera.Galvera.model.session;

import android.os.AsyncTask;

import com.coremedia.iso.boxes.Container;
import com.coremedia.iso.boxes.SampleDescriptionBox;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.WrappingTrack;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.AppendTrack;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Appends the item's mp4 files, in order, into the item's merged file in the session folder. Tracks
 * are appended by kind (video to video, sound to sound). The parts come from one encoder, so each
 * merged track keeps its first part's sample description.
 */
public final class MergeTask extends AsyncTask<Void, Void, Object> {
    private final Session session;
    private final MergeItem item;
    private final ItemMergeListener listener;
    private final ArrayList files;

    public MergeTask(Session session, MergeItem item, ItemMergeListener listener) {
        this.session = session;
        this.item = item;
        this.listener = listener;
        // The list is copied at construction, so parts the session gains after this are not in
        // this merge.
        this.files = new ArrayList(session.getItemFiles(item));
    }

    /**
     * Gives the merged path, or the exception that stopped the merge.
     */
    @Override
    protected final Object doInBackground(Void... params) {
        // Every parsed track is kept here so the finally block can close all of them, including
        // those opened before a failure.
        ArrayList<Track> opened = new ArrayList<Track>();
        try {
            // A LinkedHashMap keeps track kinds in first-seen order, so the merged movie lists
            // them in the order the first part did.
            LinkedHashMap<String, List<Track>> tracksByKind = new LinkedHashMap<String, List<Track>>();
            for (Object file : files) {
                for (Track track : MovieCreator.build((String) file).getTracks()) {
                    opened.add(track);
                    if (!tracksByKind.containsKey(track.getHandler())) {
                        tracksByKind.put(track.getHandler(), new ArrayList<Track>());
                    }
                    tracksByKind.get(track.getHandler()).add(track);
                }
            }
            Movie movie = new Movie();
            for (final List<Track> tracks : tracksByKind.values()) {
                // AppendTrack joins the parts' samples in file order; the wrapper only swaps its
                // sample description for the first part's.
                movie.addTrack(new WrappingTrack(new AppendTrack(tracks.toArray(new Track[0]))) {
                    @Override
                    public SampleDescriptionBox getSampleDescriptionBox() {
                        return tracks.get(0).getSampleDescriptionBox();
                    }
                });
            }
            // The merged file always has the same name, so a second merge of an item overwrites
            // the first one's output.
            String path = session.getSessionDir() + "/" + item.getMergedFileName();
            write(movie, path);
            return path;
        } catch (Exception e) {
            // The exception is returned as the result instead of thrown, as the result is the only
            // value doInBackground hands to onPostExecute.
            return e;
        } finally {
            close(opened);
        }
    }

    @Override
    protected final void onPostExecute(Object result) {
        if (result instanceof Exception) {
            listener.onItemFailed(item, (Exception) result);
        } else {
            listener.onItemReady(item, (String) result);
        }
    }

    /**
     * The container is built before the file is opened, so a movie that can't be built leaves no
     * file.
     */
    static void write(Movie movie, String path) throws IOException {
        Container container = new DefaultMp4Builder().build(movie);
        FileOutputStream out = new FileOutputStream(path);
        try {
            container.writeContainer(out.getChannel());
        } finally {
            out.close();
        }
    }

    /**
     * A failed close is ignored so one bad track doesn't stop the rest from closing.
     */
    static void close(List<Track> tracks) {
        for (Track track : tracks) {
            try {
                track.close();
            } catch (IOException e) {
            }
        }
    }
}
