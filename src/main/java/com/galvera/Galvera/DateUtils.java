/*
 * Static helpers that read ISO-8601 timestamps, merge two JSON objects shallowly and compare the
 * modification times of two files.
 */
package com.galvera.Galvera;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public final class DateUtils {
    /**
     * ISO-8601 with a zone ("2024-05-01T10:00:00Z", "...+02:00", fractions allowed); null when
     * the text can't be read.
     */
    public static Date parseDate(String text) {
        // The pattern with milliseconds is tried first, and text without a fraction falls through
        // to the second; XXX accepts both "Z" and offsets like "+02:00". A new formatter is made
        // per call because SimpleDateFormat is not thread-safe.
        String[] patterns = { "yyyy-MM-dd'T'HH:mm:ss.SSSXXX", "yyyy-MM-dd'T'HH:mm:ssXXX" };
        for (String pattern : patterns) {
            try {
                return new SimpleDateFormat(pattern, Locale.US).parse(text);
            } catch (ParseException e) {
            }
        }
        return null;
    }

    /**
     * A new object with a's keys, then b's over them.
     */
    public static JSONObject mergeJson(JSONObject a, JSONObject b) {
        JSONObject merged = new JSONObject();
        // b is visited second, so for a key present in both, b's value replaces a's; a null
        // argument is skipped, and two nulls give an empty object.
        for (JSONObject source : new JSONObject[] { a, b }) {
            if (source == null) {
                continue;
            }
            Iterator<String> keys = source.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                try {
                    merged.put(key, source.get(key));
                } catch (JSONException e) {
                }
            }
        }
        return merged;
    }

    public static boolean isNewerThan(String fileA, String fileB) {
        // File.lastModified gives 0 for a missing file, so a missing fileA is never newer than
        // anything.
        return new File(fileA).lastModified() > new File(fileB).lastModified();
    }
}
