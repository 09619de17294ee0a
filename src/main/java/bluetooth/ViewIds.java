/*
 * Collects eleven view ids of the printer list and demo layouts as int constants, so code finds
 * those views through this class; each constant is the camel-case form of the R.id name it holds,
 * e.g. pairedList for paired_list.
 */
package bluetooth;

import com.pelterix.hyprapro.R;

/**
 * The views of the printer list and demo layouts.
 */
public final class ViewIds {
    public static final int printButton = R.id.print_button;
    public static final int loadingView = R.id.loading_view;
    public static final int scanButton = R.id.scan_button;
    public static final int stopButton = R.id.stop_button;
    public static final int closeButton = R.id.close_button;
    public static final int progressBar = R.id.progress_bar;
    public static final int pairedList = R.id.paired_list;
    public static final int discoveredList = R.id.discovered_list;
    public static final int deviceName = R.id.device_name;
    public static final int deviceAddress = R.id.device_address;
    public static final int deviceIcon = R.id.device_icon;
}
