/*
 * Manages picture files in a FleetApp folder under the public Pictures directory. The getters
 * build the path folder/name.jpg, creating the folder first and returning null if that fails,
 * while the two delete methods work only on an existing folder and ignore failures.
 */
package app.core;

import android.os.Environment;
import android.util.Log;

import java.io.File;

public class MediaFiles {
    
    public static void clearAppPictures() {
        try {
            final File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "FleetApp");
            if (dir.exists() && dir.isDirectory()) {
                final File[] existingFiles = dir.listFiles();
                // listFiles can return null, which throws here and is swallowed by the empty
                // catch.
                for (final File existingFile : existingFiles) {
                    if (existingFile.isFile()) {
                        existingFile.delete();
                    }
                }
            }
        } catch (final Exception e) {
        }
    }
    
    public static void deleteIncidentFile(final String fileName) {
        try {
            final File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "FleetApp");
            if (dir.exists() && dir.isDirectory()) {
                final File[] existingFiles = dir.listFiles();
                for (final File existingFile : existingFiles) {
                    // The whole file name is compared without case, so callers pass the name with
                    // its .jpg extension; only the first match is deleted.
                    if (existingFile.isFile() && existingFile.getName().equalsIgnoreCase(fileName)) {
                        existingFile.delete();
                        return;
                    }
                }
            }
        } catch (final Exception e) {
            Log.e("FleetApp", e.getMessage());
        }
    }
    
    public static File getIncidentFile(final String fileName) {
        final File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "FleetApp");
        if (dir.exists() || dir.mkdirs()) {
            // Only the path is built; the file itself is not created.
            return new File(String.format("%s%s%s.jpg", dir.getPath(), File.separator, fileName));
        }
        Log.e("FleetApp", String.format("Oops! Failed create %s directory", "FleetApp"));
        return null;
    }
    
    public static String getIncidentPath(final String fileName) {
        final File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "FleetApp");
        if (dir.exists() || dir.mkdirs()) {
            return String.format("%s%s%s.jpg", dir.getPath(), File.separator, fileName);
        }
        Log.d("FleetApp", String.format("Oops! Failed create %s directory", "FleetApp"));
        return null;
    }
    
    /**
     * For example, callId 42 gives Incident42, which getIncidentPath turns into
     * folder/Incident42.jpg.
     */
    public static String incidentName(final int callId) {
        return "Incident" + callId;
    }
}
