/*
 * Opens an mp4 file as an IsoFile so its box tree can be read; the file stays open until close is
 * called, which the caller must do when finished.
 */
package com.galvera.Galvera.model.session;

import com.coremedia.iso.IsoFile;

import java.io.IOException;

/**
 * An mp4 file opened to read its boxes.
 */
public final class Mp4Reader {
    private final IsoFile isoFile;

    public Mp4Reader(String path) throws IOException {
        isoFile = new IsoFile(path);
    }

    public final IsoFile getIsoFile() {
        return isoFile;
    }

    public final void close() throws IOException {
        isoFile.close();
    }
}
