/*
 * Names each file kind a session keeps and derives its file names from the lower-case constant
 * name, e.g. FIRST_FALLBACK gives first_fallback_3.mp4 and first_fallback_merged.mp4.
 */
package com.galvera.Galvera.model.session;

/**
 * The kinds of file a session holds. Each item keeps numbered files in the session's folder; a
 * mergeable item's files are appended into one.
 */
public enum MergeItem {
    VIDEO,
    PREFERRED_VIDEO,
    FIRST_FALLBACK,
    SECOND_FALLBACK,
    THIRD_FALLBACK,
    LAST_FALLBACK,
    UPLOAD_VIDEO,
    TRIMMED_VIDEO;

    /**
     * The item's key in upload records, e.g. "trimmed_video".
     */
    public final String getKey() {
        // Lower-casing the constant name keeps the key in step with the constant, so renaming a
        // constant changes both its file names and its record key.
        return name().toLowerCase();
    }

    public final String getExtension() {
        // Every item is an mp4, since MergeTask and TrimTask read and write them with an mp4
        // parser.
        return "mp4";
    }

    /**
     * Index 2 of VIDEO gives "video_2.mp4".
     */
    public final String getFileName(int index) {
        return getKey() + "_" + index + "." + getExtension();
    }

    public final String getMergedFileName() {
        return getKey() + "_merged." + getExtension();
    }

    /**
     * Recordings come in parts that are appended; the upload copy and trims are single files.
     */
    public final boolean isMergeable() {
        return this != UPLOAD_VIDEO && this != TRIMMED_VIDEO;
    }
}
