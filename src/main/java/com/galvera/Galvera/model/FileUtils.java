/*
 * Wraps file work for the SDK's session storage: a sessions root under the app's private files
 * folder, and read, write, copy and delete helpers that take string paths. Read and write report
 * failure through a null or false result and a log line instead of throwing; only copyFile passes
 * its IOException on.
 */
package com.galvera.Galvera.model;

import com.galvera.Galvera.communication.ContextProvider;
import com.galvera.Galvera.debug.DebugLog;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public final class FileUtils {
    public static String getSessionsRoot() {
        // Built fresh on each call from the context's files folder, giving <files
        // dir>/galvera/sessions.
        return ContextProvider.getContext().getFilesDir().getAbsolutePath() + "/galvera/sessions";
    }

    public static void ensureDirectory(String path) {
        // Missing parent folders are made too; the result is not checked, so an existing folder
        // and a failure both return quietly.
        new File(path).mkdirs();
    }

    public static File getFile(String path) {
        return new File(path);
    }

    public static boolean fileExists(String path) {
        return new File(path).exists();
    }

    /**
     * The file's text, or null when it is missing or unreadable; warnIfMissing logs that case.
     */
    public static String readFile(String path, boolean warnIfMissing) {
        try {
            return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            if (warnIfMissing) {
                DebugLog.warning("Couldn't read " + path);
            }
            return null;
        }
    }

    public static boolean writeFile(String path, String text) {
        try {
            // Files.write with no options creates the file or truncates an existing one, so the
            // text replaces any old content.
            Files.write(new File(path).toPath(), text.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            DebugLog.error("Couldn't write " + path + ": " + e.getMessage());
            return false;
        }
    }

    public static void copyFile(String source, String target) throws IOException {
        Files.copy(new File(source).toPath(), new File(target).toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    public static boolean deleteFile(String path) {
        // A null path gives false without building a File.
        return path != null && new File(path).delete();
    }

    public static void deleteDirectory(String path) {
        File directory = new File(path);
        // listFiles gives null when the path is not a directory or can't be listed; then only the
        // final delete is tried.
        File[] children = directory.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    deleteDirectory(child.getPath());
                } else {
                    child.delete();
                }
            }
        }
        // The folder goes last because File.delete only removes an empty directory; any child that
        // failed to delete leaves it in place.
        directory.delete();
    }
}
