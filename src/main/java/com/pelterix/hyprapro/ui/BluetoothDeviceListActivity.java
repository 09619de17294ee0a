/*
 * Lets the user pick a Bluetooth device and returns its address to the caller as the activity
 * result. Paired devices fill the first list when the screen opens. Tapping scan starts discovery,
 * and a broadcast receiver appends each found unpaired device to the second list, adding a "none
 * found" row if discovery ends with nothing. Tapping any row goes through the ResultListener to
 * onComplete, which stops discovery and finishes with the address, reporting RESULT_OK or, for
 * placeholder rows with an empty address, RESULT_CANCELED.
 */
package com.pelterix.hyprapro.ui;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.bluetooth.BluetoothScanner;
import app.callbacks.ResultListener;

import com.pelterix.hyprapro.R;

import java.util.ArrayList;
import java.util.Set;

public class BluetoothDeviceListActivity extends BaseHyprActivity implements ResultListener {

    /**
     * Key under which the chosen device address is returned in the result intent.
     */
    public static String
        EXTRA_DEVICE_ADDRESS = "device_address";

    /**
     * Created in loadPairedDevices and also used to start and cancel discovery; set to null in
     * onDestroy.
     */
    BluetoothScanner bluetoothScanner = null;
    private DeviceAdapter newDevicesAdapter, pairedDevicesAdapter;

    private void startScan() {

        setTitle(R.string.scanning);

        View view = findViewById(R.id.title_new_devices);
        view.setVisibility(View.VISIBLE);

        // Cancels a discovery already running before starting again, so each scan starts fresh.
        if (this.bluetoothScanner.isDiscovering())
            this.bluetoothScanner.cancelDiscovery();
        this.bluetoothScanner.startDiscovery();
    }

    /**
     * Progress reports are ignored; only onComplete reacts to a selection.
     */
    @Override
    public void onProgress(int currentCount, Object result) {

    }

    @Override
    public void onComplete(Object result) {

        // result is the DeviceItem of the tapped row, as passed by DeviceViewHolder.
        DeviceItem item = (DeviceItem) result;
        if (this.bluetoothScanner != null) {
            if (this.bluetoothScanner.isDiscovering())
                this.bluetoothScanner.cancelDiscovery();
        }

        Intent intent = new Intent();
        intent.putExtra(EXTRA_DEVICE_ADDRESS, item.address);
        Log.d("HypraPro", item.address);
        // Placeholder rows ("none paired", "none found") carry an empty address and so report
        // RESULT_CANCELED.
        setResult(item.address.isEmpty() ? Activity.RESULT_CANCELED : Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Builds both lists with vertical layouts: the first gets the paired devices loaded now, the
     * second starts empty and is filled by discoveryReceiver.
     */
    private void setupRecyclerViews() {

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view1);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        loadPairedDevices();
        recyclerView.setAdapter(pairedDevicesAdapter);

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view2);
        mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(this.newDevicesAdapter = new DeviceAdapter(new ArrayList<DeviceItem>(), this));
    }

    public class DeviceItem {

        public String name, address;

        public DeviceItem(String name, String address) {
            this.name = name;
            this.address = address;
        }
    }

    /**
     * Creates the scanner and a fresh paired-devices adapter; with no paired devices, a single
     * placeholder row with an empty address is added and the paired title is left unchanged.
     */
    private void loadPairedDevices() {

        final Set<BluetoothDevice> pairedDevices = (this.bluetoothScanner = new BluetoothScanner(this, null)).getPairedDevices();

        this.pairedDevicesAdapter = new DeviceAdapter(new ArrayList<DeviceItem>(), this);
        if (pairedDevices.size() > 0) {

            findViewById(R.id.title_paired_devices).setVisibility(View.VISIBLE);
            for (BluetoothDevice device : pairedDevices) {

                DeviceItem item = new DeviceItem(device.getName(), device.getAddress());
                this.pairedDevicesAdapter.devices.add(item);
            }
        } else {

            String noDevices = getResources().getText(R.string.none_paired).toString();
            DeviceItem item = new DeviceItem(noDevices, "");
            this.pairedDevicesAdapter.devices.add(item);
        }
    }

    /**
     * On ACTION_FOUND, appends only devices that are not bonded, since bonded ones already appear
     * in the paired list; on ACTION_DISCOVERY_FINISHED, restores the title and adds a placeholder
     * row if nothing was found.
     */
    private final BroadcastReceiver discoveryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {

                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (device.getBondState() != BluetoothDevice.BOND_BONDED) {

                    final DeviceItem item = new DeviceItem(device.getName(), device.getAddress());
                    newDevicesAdapter.devices.add(item);
                    // Notifies just the new last position so the list animates the single insert.
                    newDevicesAdapter.notifyItemInserted(newDevicesAdapter.devices.size() - 1);
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {

                setTitle(R.string.select_device);
                if (newDevicesAdapter.getItemCount() == 0) {

                    final DeviceItem item = new DeviceItem(getResources().getText(R.string.none_found).toString(), "");
                    newDevicesAdapter.devices.add(item);
                    newDevicesAdapter.notifyDataSetChanged();
                }
            }
        }
    };

    private void registerDiscoveryReceiver() {

        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);

        registerReceiver(this.discoveryReceiver, filter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bluetooth_device_list);

        // Default result, so leaving the screen without choosing reports cancellation.
        setResult(Activity.RESULT_CANCELED);
        super.refreshStatusInfo();

        View view = findViewById(R.id.btn_scan);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                startScan();
                // Hides the scan button once pressed, so the button starts one scan per screen.
                v.setVisibility(View.GONE);
            }
        });

        this.setupRecyclerViews();
        this.registerDiscoveryReceiver();

        this.loadPairedDevices();
    }

    @Override
    protected void onDestroy() {
        // Stops any running discovery and drops the scanner, then unregisters the receiver
        // registered in onCreate.
        super.onDestroy();
        if (this.bluetoothScanner != null)
            this.bluetoothScanner.cancelDiscovery();
        this.bluetoothScanner = null;

        unregisterReceiver(this.discoveryReceiver);
    }

    /**
     * Holds one device row's name and address labels and wires its click to report the row's item.
     */
    public static class DeviceViewHolder extends RecyclerView.ViewHolder {

        TextView nameView;
        TextView addressView;

        public DeviceViewHolder(View itemView) {
            super(itemView);

            this.nameView = (TextView) itemView.findViewById(R.id.lbl_name);
            this.addressView = (TextView) itemView.findViewById(R.id.lbl_address);
        }

        /**
         * Forwards the tapped item to the listener's onComplete; with a null listener the click
         * does nothing.
         */
        private static void dispatchClick(ResultListener listener, DeviceItem item, View view) {
            if (listener != null) {
                listener.onComplete(item);
            }
        }

        public void bind(DeviceItem item, ResultListener listener) {

            this.nameView.setText(item.name);
            this.addressView.setText(item.address);
            this.itemView.setOnClickListener(v -> dispatchClick(listener, item, v));
        }
    }

    /**
     * Backed by a mutable list that the activity appends to directly, followed by the matching
     * notify call.
     */
    private class DeviceAdapter extends RecyclerView.Adapter<DeviceViewHolder> {

        private ArrayList<DeviceItem> devices;
        ResultListener listener;

        public DeviceAdapter(ArrayList<DeviceItem> devices, ResultListener listener) {
            this.devices = devices;
            this.listener = listener;
        }

        @Override
        public DeviceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_device_name, parent, false);
            return new DeviceViewHolder(view);
        }

        @Override
        public void onBindViewHolder(DeviceViewHolder holder, int position) {

            final DeviceItem hold = this.devices.get(position);
            holder.bind(hold, this.listener);
        }

        @Override
        public int getItemCount() {
            // A null list is shown as empty.
            if (this.devices != null)
                return this.devices.size();
            return 0;
        }


    }
}
