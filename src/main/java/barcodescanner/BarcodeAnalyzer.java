/*
 * Receives each camera frame on the analysis executor and runs an ML Kit barcode scan limited to
 * one format. It maps each returned bounding box from frame pixels to view pixels for the shared
 * OverlayView. Scale factors are recomputed from every frame and read back when results arrive, so
 * boxes follow the latest frame size. After a non-empty result the ResultListener gets the whole
 * list, while an empty result or a failure resets the overlay. The frame and the scanner are
 * released only when the scan task completes.
 */
package barcodescanner;

import com.google.android.gms.tasks.Task;
import com.google.mlkit.vision.barcode.BarcodeScanner;
import com.google.mlkit.vision.barcode.BarcodeScannerOptions;
import com.google.mlkit.vision.barcode.BarcodeScanning;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.common.InputImage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.Image;

import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageProxy;

import java.util.List;


public class BarcodeAnalyzer implements ImageAnalysis.Analyzer {
    /**
     * Multipliers from frame to view pixels, left at 1.0 until the first frame with an image
     * arrives.
     */
    private float scaleX = 1.0f;
    private float scaleY = 1.0f;
    ResultListener listener;
    private Context context;
    private OverlayView overlay;
    private float viewWidth;
    private float viewHeight;

    /**
     * @param viewWidth Scanner view width
     * @param viewHeight Scanner view height
     */
    public BarcodeAnalyzer(Context context, OverlayView overlay, float viewWidth, float viewHeight, ResultListener listener){
        this.context = context;
        this.overlay = overlay;
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        this.listener = listener;
    }

    @SuppressLint("UnsafeOptInUsageError")
    @Override
    public void analyze(ImageProxy imageProxy) {

         //for photo of 1280x720 pixels, image 720x1280 pixels,
        Image image = imageProxy.getImage();
        if(image != null) {
            //TODO scaleX & scaleY depend on orientation, hard coded to portrait for now
            scaleX = viewWidth/((float)image.getHeight());
            scaleY = viewHeight/((float)image.getWidth());
            InputImage inputImage = InputImage.fromMediaImage(image, imageProxy.getImageInfo().getRotationDegrees());
            BarcodeScannerOptions options = new BarcodeScannerOptions.Builder()
                    .setBarcodeFormats(256)
                    .build();

            // A new client is built for each frame and closed again in the completion callback.
            BarcodeScanner scanner = BarcodeScanning.getClient(options);
            scanner.process(inputImage)
                    .addOnSuccessListener(this::handleResults) // Task success listener
                    .addOnFailureListener(this::handleError) // Task failure listener
                    .addOnCompleteListener(t -> { // called when Task either succeeds or fails
                        scanner.close();
                        // Closing the proxy releases the media Image behind inputImage, so it
                        // waits until the scan has finished reading it.
                        closeProxy(imageProxy, t);
                    });
        }

    }

    private RectF toOverlayRect(Rect rect){
        return new RectF(
                mapX(rect.left),
                mapY(rect.top),
                mapX(rect.right),
                mapY(rect.bottom));
    }

    private float mapX(float x){
        return x * scaleX;
    }

    private float mapY(float y){
        return y * scaleY;
    }

    private void handleResults(List<Barcode> results){

        if(!results.isEmpty()){

            for (int i = 0; i < results.size(); i++) {
                Barcode result = results.get(i);

                    RectF rect = toOverlayRect(result.getBoundingBox());
                    // Each box replaces the previous one, so with several barcodes only the last
                    // one's rectangle stays drawn.
                    overlay.setRect(rect);
            }
            if(listener != null){
                listener.onResults(results);
            }
        }else{
            overlay.setRect(new RectF());
        }
    }

    private void handleError(Exception e){
        overlay.setRect(new RectF());
    }

    private static void closeProxy(ImageProxy imageProxy, Task<List<Barcode>> task){
        imageProxy.close();
    }

    /**
     * Clears the rectangel surrounding the barcode
     */
    public void clearOverlay(){
        if(overlay != null) {
            overlay.setRect(new RectF());
        }
    }
}
