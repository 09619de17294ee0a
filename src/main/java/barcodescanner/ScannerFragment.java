package barcodescanner;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.camera.core.e0_2;
import androidx.camera.view.PreviewView;
import androidx.fragment.app.Fragment;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import k5.a_2;

import r.g1_2;
import r.o_2;
import r.z0_2;
import r.z_2;

/**
 * The camera is bound only after startScanning, so camera and imageAnalysis stay null until then
 * and every caller checks for that.
 */
public class ScannerFragment extends Fragment implements View.OnClickListener {

    PreviewView previewView;
    OverlayView overlayView;
    ExecutorService cameraExecutor;
    r.f_2 camera;
    ImageView flashButton;
    boolean flashOn = false;
    ResultListener resultListener;

    androidx.camera.core.i_2 imageAnalysis;
    BarcodeAnalyzer analyzer;

    private void bindCamera(androidx.camera.lifecycle.e_2 cameraProvider){
        e0_2 preview = new e0_2.a_2()
                .e();

        preview.f0(previewView.getSurfaceProvider());


        // Frames are requested at 1280x720, the size BarcodeAnalyzer's portrait scaling is written
        // around.
        imageAnalysis =
                new androidx.camera.core.i_2.c_2()
                        .a(new Size(1280, 720))
                        .h(0)
                        .e();

        // The overlay covers the whole activity content at full size, not just the preview, so box
        // coordinates are relative to that area.
        p().addContentView(overlayView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // The preview's size is read once, here. If it has not been laid out yet, both values are
        // 0 and every mapped box has zero size.
        analyzer = new BarcodeAnalyzer(v(), overlayView, previewView.getWidth(), previewView.getHeight(), resultListener);
        imageAnalysis.g0(cameraExecutor, analyzer);

        o_2 cameraSelector = new o_2.a_2()
                .d(1)
                .b();

        cameraProvider.n();
        camera = cameraProvider.f(this, cameraSelector, preview, imageAnalysis);

        // Observes torch state with the activity as lifecycle owner. This keeps flashOn and the
        // icon in step with the camera.
        camera.a().b().h(p(), this::updateFlashIcon);

    }

    private void onProviderReady(a_2<androidx.camera.lifecycle.e_2> providerFuture) {
        androidx.camera.lifecycle.e_2 cameraProvider;
        try {
            cameraProvider = providerFuture.get();
        } catch (Exception e) {
            // Handle any errors (including cancellation) here.
            Log.e("SampleApp.barecodescanner", null, e);
            return;
        }

        bindCamera(cameraProvider);

    }

    private void updateFlashIcon(Integer torchState){

        // Only 0 counts as off; any other state is treated as on. The icon shows the action a tap
        // will take.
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
    public View D0(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.scannerLayoutId, container, false);
    }

    @Override
    public void z0(Bundle savedInstanceState) {
        super.z0(savedInstanceState);

        // Single thread, so frames reach the analyzer one at a time. It is shut down in E0.
        cameraExecutor = Executors.newSingleThreadExecutor();
    }

    @Override
    public void E0() {
        if(cameraExecutor != null){
            cameraExecutor.shutdown();
        }
        super.E0();
    }


    /**
     * Re-registers the same analyzer. Does nothing before the first bindCamera.
     */
    public void resumeAnalysis(){
        if(imageAnalysis != null){
            imageAnalysis.g0(cameraExecutor, analyzer);
        }
    }

    @Override
    public void Y0(View view, Bundle savedInstanceState) {
        super.Y0(view, savedInstanceState);
        overlayView = new OverlayView(v());
        previewView = (PreviewView) view.findViewById(ViewIds.previewViewId);

        View scanButton = view.findViewById(ViewIds.scanButtonId);
        scanButton.setOnClickListener(this);

        flashButton = (ImageView) view.findViewById(ViewIds.flashButtonId);
        flashButton.setOnClickListener(this);
    }

    public void startAutoFocus(int focusTimeSeconds){

        // Metering point at the centre of a 1x1 space, (0.5, 0.5). The duration argument is in
        // seconds.
        z0_2 point = new g1_2(1f,1f).b(0.5f, 0.5f);

        z_2 action = new z_2.a_2(point, 1)
                .c(focusTimeSeconds, TimeUnit.SECONDS)
                .b();

        // the camera is only bound once scanning has started
        if(camera != null) {
            camera.c().h(action);
        }
    }

    public void startScanning(ResultListener resultListener){
        this.resultListener = resultListener;
        Context context = v();

        a_2<androidx.camera.lifecycle.e_2> cameraProviderFuture =
                androidx.camera.lifecycle.e_2.g(context);

        cameraProviderFuture.l(() -> onProviderReady(cameraProviderFuture), androidx.core.content.a_2.h(context));
    }

    public void stopScanning(){
        if(imageAnalysis != null){
            // Clears the box first so no stale outline stays on screen. Does nothing until
            // bindCamera has created imageAnalysis.
            analyzer.clearOverlay();
            imageAnalysis.U();
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();

        if(viewId == ViewIds.flashButtonId){
            if(camera != null) {
                // flashOn changes only when the torch observer reports back, so two taps before
                // that send the same value.
                camera.c().f(!flashOn);
            }
        }else if(viewId == ViewIds.scanButtonId){
            // The scan button only refocuses at the centre for 5 seconds. Detection runs on every
            // frame once bound.
            startAutoFocus(5);
        }

    }
}
