package barcodescanner;

import barcode.a_2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.Image;

import androidx.camera.core.w_2;

import java.util.List;

import app.scanner.b_2;
import app.scanner.c_2;

/**
 * Maps barcode boxes from camera-frame pixels onto OverlayView, scaling each axis with no offset.
 * Both views are therefore assumed to share the frame's origin.
 */
public class BarcodeAnalyzer implements androidx.camera.core.i_2.a_2 {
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
    public void b(w_2 imageProxy) {

         //for photo of 1280x720 pixels, image 720x1280 pixels,
        Image image = imageProxy.Q();
        if(image != null) {
            //TODO scaleX & scaleY depend on orientation, hard coded to portrait for now
            scaleX = viewWidth/((float)image.getHeight());
            scaleY = viewHeight/((float)image.getWidth());
            d8.a_2 inputImage = d8.a_2.a(image, imageProxy.H().d());
            b_2 options = new b_2.a_2()
                    .b(256)
                    .a();

            // The proxy is closed only in the completion callback, which runs on success and on
            // failure alike. This keeps the frame's image open until detection has finished
            // reading it.
            c_2.a(options).a0(inputImage)
                    .f(this::handleResults) // Task success listener
                    .d(this::handleError) // Task failure listener
                    .b(t -> closeProxy(imageProxy, t)); // called when Task either succeeds or fails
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

    private void handleResults(List<a_2> results){

        if(!results.isEmpty()){

            for (int i = 0; i < results.size(); i++) {
                a_2 result = results.get(i);

                    // Each result overwrites the overlay's single rect, so only the last barcode
                    // in the list stays boxed.
                    RectF rect = toOverlayRect(result.a());
                    overlay.setRect(rect);
            }
            if(listener != null){
                listener.onResults(results);
            }
        }else{
            // An empty list clears the box and does not notify the listener.
            overlay.setRect(new RectF());
        }
    }

    private void handleError(Exception e){
        overlay.setRect(new RectF());
    }

    private static void closeProxy(w_2 imageProxy, g4.l_2 task){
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
