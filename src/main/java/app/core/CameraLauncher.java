/*
 * Starts the system camera so it writes a photo into a file from MediaFiles.getIncidentFile,
 * shared through a FileProvider URI whose authority is the package name plus ".MyFileProvider".
 * The image lands in that file, and the result returns under requestCode.
 */
package app.core;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;

public class CameraLauncher {

    public static void launchCamera(final Activity source, final String filePrefix, final int requestCode) {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File photo = MediaFiles.getIncidentFile(filePrefix);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(source, source.getApplicationContext().getPackageName() + ".MyFileProvider", photo));
        source.startActivityForResult(cameraIntent, requestCode);
    }
}
