/*
 * Stand-in for Google Maps' MapFragment (play-services-maps needs Google Play services on a
 * device, which these hosts lack). Only the members that the app calls. Its view is a plain
 * surface with the map's my-location and zoom buttons (tagged as the real map tags them); the
 * GoogleMap it hands to getMapAsync keeps what the app adds to it.
 */
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class MapFragment extends Fragment {

    private final GoogleMap map = new GoogleMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RelativeLayout surface = new RelativeLayout(inflater.getContext());
        ImageView myLocation = new ImageView(inflater.getContext());
        myLocation.setId(View.generateViewId());
        myLocation.setTag("GoogleMapMyLocationButton");
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(96, 96);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lp.addRule(RelativeLayout.ALIGN_PARENT_END);
        surface.addView(myLocation, lp);
        LinearLayout zoomControls = new LinearLayout(inflater.getContext());
        zoomControls.setOrientation(LinearLayout.VERTICAL);
        ImageView zoomIn = new ImageView(inflater.getContext());
        zoomIn.setTag("GoogleMapZoomInButton");
        zoomControls.addView(zoomIn, new LinearLayout.LayoutParams(96, 96));
        ImageView zoomOut = new ImageView(inflater.getContext());
        zoomOut.setTag("GoogleMapZoomOutButton");
        zoomControls.addView(zoomOut, new LinearLayout.LayoutParams(96, 96));
        RelativeLayout.LayoutParams zp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        zp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        zp.addRule(RelativeLayout.ALIGN_PARENT_START);
        surface.addView(zoomControls, zp);
        return surface;
    }

    /** Hands the map to the callback on the main thread, as the real fragment does once ready. */
    public void getMapAsync(OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
    }
}
