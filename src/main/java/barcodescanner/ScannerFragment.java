/*
 * Hosts a CameraX preview with a barcode analyzer, a flash toggle and a focus button. onCreate
 * makes the analysis thread, and onViewCreated finds the views and builds the overlay.
 * startScanning then fetches the camera provider asynchronously, and once it is ready on the main
 * thread bindCamera wires preview, analysis and overlay to this fragment's lifecycle. stopScanning
 * and resumeAnalysis detach and reattach the same analyzer without rebinding. Flash clicks only
 * ask the camera to toggle the torch; the torch-state observer updates flashOn and the icon.
 */
package barcodescanner;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.camera.core.Camera;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.FocusMeteringAction;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.MeteringPoint;
import androidx.camera.core.Preview;
import androidx.camera.core.SurfaceOrientedMeteringPointFactory;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class ScannerFragment extends Fragment implements View.OnClickListener {

    PreviewView previewView;
    OverlayView overlayView;
    ExecutorService cameraExecutor;
    Camera camera;
    ImageView flashButton;
    boolean flashOn = false;
    ResultListener resultListener;
    protected int lensFacing = 1;

    ImageAnalysis imageAnalysis;
    BarcodeAnalyzer analyzer;

    private void bindCamera(ProcessCameraProvider cameraProvider){
        Preview preview = new Preview.Builder()
                .build();

        preview.setSurfaceProvider(previewView.getSurfaceProvider());


        imageAnalysis =
                new ImageAnalysis.Builder()
                        .setTargetResolution(new Size(1280, 720))
                        .setBackpressureStrategy(0)
                        .build();

        // The overlay is laid over the whole activity content rather than inside this fragment's
        // layout.
        getActivity().addContentView(overlayView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // The preview's size is read at bind time and fixes the analyzer's scale, so the preview
        // must already be laid out when the provider becomes ready.
        analyzer = new BarcodeAnalyzer(getContext(), overlayView, previewView.getWidth(), previewView.getHeight(), resultListener);
        imageAnalysis.setAnalyzer(cameraExecutor, analyzer);

        CameraSelector cameraSelector = new CameraSelector.Builder()
                .requireLensFacing(lensFacing)
                .build();

        // Unbinds earlier use cases from the provider so a repeated bind does not stack on them.
        cameraProvider.unbindAll();
        camera = cameraProvider.bindToLifecycle(this, cameraSelector, preview, imageAnalysis);

        // Observes torch state with this fragment as lifecycle owner. This keeps flashOn and the
        // icon in step with the camera.
        camera.getCameraInfo().getTorchState().removeObservers(this);
        camera.getCameraInfo().getTorchState().observe(this, this::updateFlashIcon);

    }

    private void onProviderReady(ListenableFuture<ProcessCameraProvider> providerFuture) {
        ProcessCameraProvider cameraProvider;
        try {
            cameraProvider = providerFuture.get();
        } catch (Exception e) {
            // Handle any errors (including cancellation) here.
            Log.e("SampleApp.barecodescanner", null, e);
            // On failure nothing is bound and camera stays null, which turns the flash and focus
            // clicks into no-ops.
            return;
        }

        bindCamera(cameraProvider);

    }

    private void updateFlashIcon(Integer torchState){

        // State 0 clears flashOn and shows iconFlashOn; any other state sets flashOn and shows
        // iconFlashOff.
        if(torchState == 0){
            flashOn = false;
            flashButton.setImageResource(FlashIcons.iconFlashOn);
        }else{
            flashOn = true;
            flashButton.setImageResource(FlashIcons.iconFlashOff);
        }

    }

    public static ScannerFragment newInstance() {

        ScannerFragment instance = new ScannerFragment();

        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        return inflater.inflate(LayoutIds.scannerLayoutId, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Single thread, so frames reach the analyzer one at a time. It is shut down in onDestroy.
        cameraExecutor = Executors.newSingleThreadExecutor();
    }

    @Override
    public void onDestroy() {
        if(cameraExecutor != null){
            cameraExecutor.shutdown();
        }
        super.onDestroy();
    }


    public void resumeAnalysis(){
        if(imageAnalysis != null){
            // Does nothing before the first bind; otherwise it reattaches the analyzer that
            // stopScanning detached.
            imageAnalysis.setAnalyzer(cameraExecutor, analyzer);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        overlayView = new OverlayView(getContext());
        previewView = (PreviewView) view.findViewById(ViewIds.previewViewId);

        View scanButton = view.findViewById(ViewIds.scanButtonId);
        scanButton.setOnClickListener(this);

        flashButton = (ImageView) view.findViewById(ViewIds.flashButtonId);
        flashButton.setOnClickListener(this);
    }

    public void startAutoFocus(int focusTimeSeconds){

        // A 1 by 1 surface with a point at 0.5, 0.5 meters the centre of the frame.
        MeteringPoint point = new SurfaceOrientedMeteringPointFactory(1f,1f).createPoint(0.5f, 0.5f);

        FocusMeteringAction action = new FocusMeteringAction.Builder(point, 1)
                .setAutoCancelDuration(focusTimeSeconds, TimeUnit.SECONDS)
                .build();

        // the camera is only bound once scanning has started
        if(camera != null) {
            camera.getCameraControl().startFocusAndMetering(action);
        }
    }

    public void startScanning(ResultListener resultListener){
        this.resultListener = resultListener;
        Context context = getContext();

        ListenableFuture<ProcessCameraProvider> cameraProviderFuture =
                ProcessCameraProvider.getInstance(context);

        // Runs on the main executor because bindCamera binds to the lifecycle and adds a view,
        // both main-thread work; resultListener is stored first since bindCamera passes it to the
        // analyzer.
        cameraProviderFuture.addListener(() -> onProviderReady(cameraProviderFuture), ContextCompat.getMainExecutor(context));
    }

    public void stopScanning(){
        if(imageAnalysis != null){
            // imageAnalysis and analyzer are assigned together in bindCamera, so this check covers
            // both; the camera stays bound and the preview keeps running.
            analyzer.clearOverlay();
            imageAnalysis.clearAnalyzer();
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();

        if(viewId == ViewIds.flashButtonId){
            if(camera != null) {
                // Requests the opposite of the observed torch state; flashOn changes only when the
                // observer reports back.
                camera.getCameraControl().enableTorch(!flashOn);
            }
        }else if(viewId == ViewIds.scanButtonId){
            // The scan button only refocuses on the centre for 5 seconds; detection itself runs on
            // the analyzed frames.
            startAutoFocus(5);
        }

    }
}
