/*
 * Scans a barcode and returns the first result to the calling activity. onCreate adds a close
 * button to the toolbar, then setupScanner puts a fresh ScannerFragment in place and asks for the
 * camera permission. Each permission reply with request code 1 goes to checkCameraAndStart, which
 * starts scanning when the permission is held and otherwise shows a non-cancelable dialog whose Ok
 * asks again, so the prompt repeats until the permission is granted or the user closes the screen.
 * onResults stops the fragment and finishes with a list holding one TYPE/VALUE map under "data".
 * onBreakEnded runs setupScanner again, replacing the fragment.
 */
package com.pelterix.hyprapro.ui;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.google.mlkit.vision.barcode.common.Barcode;

import barcodescanner.ResultListener;
import barcodescanner.ScannerFragment;

import androidx.appcompat.app.AlertDialog;

import com.pelterix.hyprapro.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The activity for scanning of a barcode.
 *
 */
public class BarcodeScannerActivity extends BaseHyprActivity implements ResultListener {

  /**
   * Replaced by a new instance on every setupScanner call; onResume uses it only when it is set.
   */
  ScannerFragment scannerFragment;

  private void requestCameraPermission(){

    try{

      // Request code 1, as the base reads 0 as the location permission. onRequestPermissionsResult checks again.
      ActivityCompat.requestPermissions(this,  new String [] {
              Manifest.permission.CAMERA
      },   1 );

    }catch (IllegalArgumentException e){
      // When the request cannot be made, the current permission state is checked directly, which
      // either starts scanning or shows the explanation dialog.
      checkCameraAndStart();
    }

  }
  private void checkCameraAndStart() {

    int permission = androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
    if ( permission == PackageManager.PERMISSION_GRANTED) {
      scannerFragment.startScanning(this);
    } else {
      // The dialog cannot be dismissed by back or outside touches, so its single Ok button, which
      // asks for the permission again, is the only way out.
      Dialog requestDialog =
          new AlertDialog.Builder(this)
              .setTitle(R.string.permission_request_camera)
              .setMessage(R.string.permission_request_camera_body)
              .setPositiveButton(R.string.text_ok, (di, i1) ->onPermissionDialogOk(di,i1))
              .setCancelable(false)
              .create();
      requestDialog.setCanceledOnTouchOutside(false);
      requestDialog.show();
    }
  }

  private void onPermissionDialogOk(DialogInterface dialog, int which){
    requestCameraPermission();
  }

  private void onCancelScan(View view) {
    // The caller receives RESULT_CANCELED and no data.
    setResult(RESULT_CANCELED);
    finish();
  }

  /**
   * Unlisted values of getValueType produce an empty TYPE. VALUE is always the scanned text.
   */
  private HashMap<String, String> toResultMap(Barcode result) {
    HashMap<String, String> resultMap = new HashMap<>();
    String type;
    // Only the value types listed here get a label; for example 4 becomes "PHONE" and 8 becomes
    // "URL".
    switch (result.getValueType()) {
      case 1:
        type = "CONTACT_INFO";
        break;
      case 2:
        type = "EMAIL";
        break;
      case 4:
        type = "PHONE";
        break;
      case 6:
        type = "SMS";
        break;
      case 7:
        type = "TEXT";
        break;
      case 8:
        type = "URL";
        break;
      case 9:
        type = "WIFI";
        break;
      case 10:
        type = "GEO";
        break;
      default:
        type = "";
    }
    resultMap.put("TYPE", type);
    resultMap.put("VALUE", result.getRawValue());
    return resultMap;
  }

  private void setupScanner() {
    showScannerFragment();
    requestCameraPermission();
  }

  private void showScannerFragment(){
      scannerFragment = ScannerFragment.newInstance();
      getSupportFragmentManager()
              .beginTransaction()
              .replace(R.id.frame_container, scannerFragment)
              .commit();
  }

  @Override
  public void onResults(List<Barcode> barcodeList) {

    // Scanning is stopped first so no further results arrive while the activity finishes.
    scannerFragment.stopScanning();

    ArrayList<HashMap<String, String>> data = new ArrayList<>();
    // Only the first barcode in the list is returned, even when several were detected.
    data.add(toResultMap(barcodeList.get(0)));
    Intent result = new Intent();
    result.putExtra("data", data);
    setResult(RESULT_OK, result);
    finish();
  }

  @Override
  protected void onBreakEnded() {
    setupScanner();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_barcode_scanner);
    Toolbar toolbar = setupToolbar();
    if (toolbar != null) {
      toolbar.setNavigationIcon(android.R.drawable.ic_menu_close_clear_cancel);
      toolbar.setNavigationOnClickListener(view->onCancelScan(view));
    }

    setupScanner();
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    if (requestCode == 1) {
      checkCameraAndStart();
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    if( scannerFragment != null){
      scannerFragment.resumeAnalysis();
    }
  }

}
