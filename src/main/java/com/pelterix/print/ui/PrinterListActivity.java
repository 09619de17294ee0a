/*
 * Lets the user choose a Bluetooth printer and saves it through PrinterPrefs. On Android 12 and
 * later, onCreate first requests scan and connect permissions, and setupViews runs only once both
 * are granted. Two lists are built: bonded devices, read once at setup, and discovered devices,
 * which grow as DeviceScanner reports them. Scanning starts both DeviceScanner and the adapter's
 * classic discovery, and stopScan or onScanFinished puts the buttons back. Tapping a row saves its
 * address and name and returns RESULT_OK. The result stays RESULT_CANCELED otherwise, and carries
 * a reason extra when a permission is denied.
 */
package com.pelterix.print.ui;

import bluetooth.ResIdSingle;
import bluetooth.ResIdsPair;
import bluetooth.ResIdsTriple;
import bluetooth.StringIds;
import bluetooth.ViewIds;

import api.DeviceSelectListener;

import scan.DeviceScanner;

import printer.command.PrinterPrefs;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Bluetooth calls here go unchecked by lint because onCreate requests the permissions before
 * setupViews can reach them.
 */
@SuppressLint({"MissingPermission"})
public class PrinterListActivity extends AppCompatActivity implements DeviceSelectListener, DeviceScanner.ScanListener {

    // Fetched on demand by getPairedDevices and startScan, and set back to null by stopScan and
    // onDestroy.
    BluetoothAdapter bluetoothAdapter;
    private DeviceScanner scanner = null;

    // One row of either list; name is taken directly from BluetoothDevice.getName.
    public class DeviceItem {
        public String name;
        public String address;
        public DeviceItem(String name, String address) {
            this.name = name;
            this.address = address;
        }

    }
    private DeviceAdapter pairedAdapter;
    private DeviceAdapter discoveredAdapter;
    private Button scanButton;
    private Button stopButton;
    // Read once in setupViews; bind compares each row's address to it, ignoring letter case, to
    // mark the saved printer.
    private String currentAddress;
    ProgressBar progressBar;
    private View loadingView;

    // onBatchScanResults adds every result that has a device and refreshes the list once if at
    // least one was added. onScanResult adds a single device.
    ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            super.onBatchScanResults(results);
            int count = 0;
            for (ScanResult res : results) {
                BluetoothDevice dev = res.getDevice();
                if (dev != null) {
                    count++;
                    // Devices are not checked for duplicates, so a device reported twice appears
                    // as two rows.
                    discoveredAdapter.devices.add(new DeviceItem(dev.getName(), dev.getAddress()));
                }
            }
            if (count > 0) {
                discoveredAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            super.onScanFailed(errorCode);
        }

        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);

            BluetoothDevice dev = result.getDevice();
            if (dev != null) {
                discoveredAdapter.devices.add(new DeviceItem(dev.getName(), dev.getAddress()));
                discoveredAdapter.notifyItemChanged(discoveredAdapter.devices.size() - 1);
            }
        }
    };

    // Stops the scanner and cancels discovery, then clears both references so the next startScan
    // builds a new scanner.
    private void stopScan(View view) {
        stopButton.setVisibility(View.GONE);
        scanner.stop(this);
        if (bluetoothAdapter != null) {
            bluetoothAdapter.cancelDiscovery();
        }
        scanner = null;
        bluetoothAdapter = null;
        scanButton.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    private void close(View view) {
        finish();
    }

    // currentAddress is read before setupRecyclers, so the first bind can already mark the saved
    // printer. Called from onCreate, or from onRequestPermissionsResult after the permissions are
    // granted.
    private void setupViews() {
        loadingView = findViewById(ViewIds.loadingView);
        loadingView.setVisibility(View.VISIBLE);
        PrinterPrefs prefs = new PrinterPrefs();
        currentAddress =  prefs.getAddress(this);
        scanButton = findViewById(ViewIds.scanButton);
        scanButton.setOnClickListener(view -> {startScan(view);});

        stopButton= findViewById(ViewIds.stopButton);
        stopButton.setOnClickListener(view -> {stopScan(view);});

        View cancelButton = findViewById(ViewIds.closeButton);
        cancelButton.setOnClickListener(view -> {close(view);});

        setupRecyclers();
        progressBar = findViewById(ViewIds.progressBar);
    }

    // The caller gets RESULT_OK in onActivityResult only after a row is tapped.
    public static void start(Activity from, int requestCode) {
        Intent openPrinterSelect = new Intent(from, PrinterListActivity.class);
        from.startActivityForResult(openPrinterSelect, requestCode);
    }

    /***
     * @return A list of currently paired bluetooth devices
     */
    private ArrayList<DeviceItem> getPairedDevices() {
        // Get the local Bluetooth adapter
        if (this.bluetoothAdapter == null) {
            this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }
        // Without a Bluetooth adapter the paired list gets null, which getItemCount treats as zero
        // rows.
        if (this.bluetoothAdapter == null) {
            return null;
        }
        ArrayList<DeviceItem> v = new ArrayList<>();
        // If there are paired devices, add each one
        for (BluetoothDevice device : bluetoothAdapter.getBondedDevices()) {
            v.add(new DeviceItem(device.getName(), device.getAddress()));
        }
        return v;
    }

    // The paired list is filled once from bonded devices. The discovered list starts empty and
    // grows through onDeviceFound and the scan callbacks.
    private void setupRecyclers() {
        RecyclerView rv = findViewById(ViewIds.pairedList);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        rv.setLayoutManager(llm);
        rv.setItemAnimator(new DefaultItemAnimator());
        pairedAdapter = new DeviceAdapter(getPairedDevices(), this);
        rv.setAdapter(pairedAdapter);
        rv = findViewById(ViewIds.discoveredList);
        llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        rv.setLayoutManager(llm);
        rv.setItemAnimator(new DefaultItemAnimator());

        ArrayList<DeviceItem> items = new ArrayList<>();
        discoveredAdapter = new DeviceAdapter(items, this);
        rv.setAdapter(discoveredAdapter);
    }

    private void startScan(View view) {
        scanButton.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        // A scanner kept after onScanFinished is reused; after stopScan a new one is created.
        if (scanner == null) {
            scanner = new DeviceScanner();
        }
        scanner.start(this, this);
        // stopScan() releases the adapter, so fetch it again when scanning restarts
        if (bluetoothAdapter == null) {
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }
        // Classic discovery runs alongside the DeviceScanner run started above.
        bluetoothAdapter.startDiscovery();
        stopButton.setVisibility(View.VISIBLE);

    }

    @Override
    public void onScanFinished() {
        stopButton.setVisibility(View.GONE);
        scanButton.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onDeviceFound(BluetoothDevice device) {
        discoveredAdapter.devices.add(new DeviceItem(device.getName(), device.getAddress()));
        // The new row is the last index: after a third device is added, size is 3 and position 2
        // is inserted.
        discoveredAdapter.notifyItemInserted(discoveredAdapter.devices.size() - 1);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResIdsTriple.idOne);
        // Sets the default result, so leaving through the close button or back returns
        // RESULT_CANCELED.
        setResult(RESULT_CANCELED);
        // From Android 12 (API level S) both permissions are requested together if either is
        // missing. The early return skips setupViews until the grant arrives; older versions go
        // straight to setupViews.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            int access_scan = ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_SCAN);
            int access_connect = ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT);
            if (access_scan != PackageManager.PERMISSION_GRANTED || access_connect != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{
                        Manifest.permission.BLUETOOTH_SCAN,
                        Manifest.permission.BLUETOOTH_CONNECT
                }, permissionRequestCode);
                return;
            }
        }
        setupViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels discovery if it is running and stops the scanner so scanning does not continue
        // after the screen is gone.
        if (this.bluetoothAdapter != null) {
            if (this.bluetoothAdapter.isDiscovering()) {
                this.bluetoothAdapter.cancelDiscovery();
            }
        }
        bluetoothAdapter = null;
        if (scanner != null) {
            scanner.stop(this);
        }
    }

    // The request code that onRequestPermissionsResult matches for this screen's permission
    // request.
    private final int permissionRequestCode = 10;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {

        if (requestCode == permissionRequestCode) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length == 0) grantResults = new int[]{PackageManager.PERMISSION_DENIED};
            // The first denied entry ends the screen with a reason string; an empty result array
            // counts as one denial.
            for(int i = 0; i < grantResults.length; ++i) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    Intent result = new Intent();
                    result.putExtra("reason", getResources().getString(StringIds.permissionBluetooth));
                    setResult(RESULT_CANCELED, result);
                    finish();
                    return;
                }
            }
            // permission was granted
            setupViews();

        } else {
            // Requests with other codes go to the default handling.
            super.onRequestPermissionsResult(requestCode,permissions, grantResults);
        }
    }

    @Override
    public void onDeviceSelected(String deviceMac, String name) {
        PrinterPrefs prefs = new PrinterPrefs();
        // Saves the address and name for PrinterPrefs.getAddress, which DemoActivity reads when
        // the result comes back.
        prefs.saveAddress(this, deviceMac, name);
        setResult(RESULT_OK);
        finish();
    }

    private class DeviceAdapter extends RecyclerView.Adapter<DeviceViewHolder> {

        private ArrayList<DeviceItem> devices;
        DeviceSelectListener listener;
        public DeviceAdapter(ArrayList<DeviceItem> devices, DeviceSelectListener listener) {
            super();
            this.devices = devices;
            this.listener = listener;
        }
        @Override
        public void onBindViewHolder(@NonNull PrinterListActivity.DeviceViewHolder holder, int position) {
            // Alternates row backgrounds: positions 0 and 2 use idOne, positions 1 and 3 use
            // idTwo.
            int resId = (position % 2 == 0) ? ResIdsPair.idOne : ResIdsPair.idTwo;
            holder.itemView.setBackgroundResource(resId);
            holder.bind(devices.get(position), listener);
        }

        @NonNull
        @Override
        public DeviceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater     inflater = LayoutInflater.from(parent.getContext());
            // attachToRoot is false because RecyclerView attaches the row view itself.
            return new DeviceViewHolder(inflater.inflate(ResIdsTriple.idThree, parent, false));
        }

        @Override
        public int getItemCount() {
            if (this.devices != null) {
                return this.devices.size();
            }
            return 0;
        }
    }

    public class DeviceViewHolder extends RecyclerView.ViewHolder {

        TextView nameView;
        TextView addressView;
        ImageView iconView;
        public DeviceViewHolder(View itemView) {
            super(itemView);
            this.nameView = itemView.findViewById(ViewIds.deviceName);
            this.addressView = itemView.findViewById(ViewIds.deviceAddress);
            this.iconView = itemView.findViewById(ViewIds.deviceIcon);
        }
        private static void onItemClick(DeviceSelectListener listener, DeviceItem item, View view) {
            // With a null listener a tap does nothing.
            if (listener != null) {
                listener.onDeviceSelected(item.address, item.name);
            }
        }
        public void bind(DeviceItem item, DeviceSelectListener listener) {
            this.nameView.setText(item.name);
            this.addressView.setText(item.address);
            // A null currentAddress never matches; two addresses that differ only in letter case
            // do match.
            if (item.address.equalsIgnoreCase(currentAddress)) {
                iconView.setImageResource(ResIdSingle.resourceId);
                iconView.setVisibility(View.VISIBLE);
            } else {
                // Rows are recycled, so the icon has to be cleared here or a reused row would keep
                // the mark from an earlier item.
                iconView.setImageDrawable(null);
                iconView.setVisibility(View.GONE);
            }
            // The click listener is replaced on every bind so a recycled row reports the item it
            // currently shows.
            itemView.setOnClickListener(V -> {
                onItemClick(listener, item, V);
            });
        }

    }
}
