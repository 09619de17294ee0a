/*
 * Bluetooth receipt printing for the base printer flow. open loads the printer group, then
 * initialize checks the default Bluetooth adapter, resolves the saved device address and creates
 * the BluetoothPrinter2 connection. Tag text becomes ReceiptItems through TagParser. printJob
 * concatenates the ESC/POS commands of every item between reset and trailer sequences and hands
 * them to the connection in one send. The nested enums carry alignment, text size and error codes
 * for callers and for PrinterCommands.
 */
package bluetooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import listener.PrintCallback;
import receipt.PrintItem;
import receipt.ReceiptItems;
import printer.model.GroupEntry;
import printer.command.PrinterPrefs;
import printer.command.PrinterUtils;
import printer.command.TagParser;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class BluetoothPrinter extends BasePrinter {
	public static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	/**
	 * Copied from config.hasCutter() at the end of a successful initialize and passed to every
	 * send, so a printer model change takes effect only after the next open.
	 */
	private boolean useCut;

	PrintCallback callback;
	BluetoothAdapter adapter;
	BluetoothDevice device;
	/**
	 * Created only on the last step of a successful initialize and cleared by close; printJob
	 * relies on it, so print must follow a successful open.
	 */
	BluetoothPrinter2 connection;

	public enum Alignment {
		Left,
		Center,
		Right
	}

	public enum TextSize {
		Normal,
		DoubleHeigh,
		DoubleWidth,
		Double
	}

	public enum ErrorCode {
		Socket,
		InputStream,
		OutputStream,
		GetStatus,
		BluetoothNotSupported,
		BluetoothNotEnabled,
		DeviceNotFound,
		DeviceNotSet,
		DeviceNotPaired,
		NoPrinterModel,
		NoPaper,
	}

	/**
	 * Connects to the stored device, then joins all chunks into one array so the whole job goes
	 * out in a single send call.
	 */
	private void sendBytes(byte[]... data) {
		this.connection.connect2(device);
		byte[] bytes = PrinterUtils.concatBytes(data);
		this.connection.send(bytes, this.useCut);
	}

	public BluetoothPrinter(PrintCallback callback) {
		this.callback = callback;
		this.printerName = "BluetoothPrinter";
	}

	@Override
	@SuppressLint("MissingPermission")
	public void close() {
		// cancelDiscovery can throw SecurityException when the Bluetooth permission is missing; it
		// is logged so the connection below is still released.
		if (adapter != null) {
			try {
				if (adapter.isDiscovering()) {
					adapter.cancelDiscovery();
				}
			} catch (SecurityException er) {
				Log.e("PosApp.print", null, er);
			}
			adapter = null;
		}
		if (device != null) {
			device = null;
		}
		if (this.connection != null) {
			connection.disconnect();
			connection = null;
		}
	}

	@Override
	protected ReceiptItems buildJob(String folder) {
		TagParser builder = new TagParser(this.config);
		return builder.parse(folder);
	}

	@Override
	protected boolean initialize(Context context) {

		// looking for bluetooth adapter
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

		this.adapter = adapter;
		if (this.adapter == null) {
			if (this.callback != null) {
				this.callback.onError(ErrorCode.BluetoothNotSupported, context.getResources().getString(StringIds.bluetoothNotSupported));
			}
			return false;
		}
		if (!this.adapter.isEnabled()) {
			this.adapter = null;
			if (this.callback != null) {
				this.callback.onError(ErrorCode.BluetoothNotEnabled, context.getResources().getString(StringIds.bluetoothNotEnabled));
			}
			return false;
		}

		// Settings are read again here because initialize can be called apart from open;
		// this.config, set by open, is still what useCut reads below.
		PrinterPrefs prefs = new PrinterPrefs();
		GroupEntry info = prefs.getInfo(context);
		if (info == null) {
			this.adapter = null;
			reportNoModel(context);
			return false;
		}

		String address = prefs.getAddress(context);
		if (TextUtils.isEmpty(address)) {
			if (this.callback != null) {
				this.callback.onError(ErrorCode.DeviceNotSet, context.getResources().getString(StringIds.deviceNotSet));
			}
			return false;
		}
		this.device = this.adapter.getRemoteDevice(address);
		if (this.device == null) {
			this.adapter = null;
			if (this.callback != null) {
				this.callback.onError(ErrorCode.DeviceNotFound, context.getResources().getString(StringIds.deviceNotFound, address));
			}
			return false;
		}

		// Reached only after the adapter is enabled and the device is resolved, so a failed
		// initialize leaves any previous connection untouched.
		this.useCut = this.config.hasCutter();
		this.connection = new BluetoothPrinter2(this.callback);
		return true;
	}

	@Override
	protected void reportNoModel(Context context) {
		if (this.callback != null) {
			this.callback.onError(ErrorCode.NoPrinterModel, context.getResources().getString(StringIds.noPrinterModel));
		}
	}

	/**
	 * Builds the job in a fixed order: printer init, optional model init hex, item commands,
	 * optional model end hex, three line feeds and a final init. Items that are null or have no
	 * commands are skipped; if none remain nothing is sent. For example, three items where only
	 * the second has commands give printCount 1 and one send.
	 */
	@Override
	protected void printJob(ReceiptItems items)
	{
		List<byte[]> chunks = new ArrayList<>();

		PrinterCommands codes = PrinterCommands.getInstance();

		// initialization
		chunks.add(codes.getInit());

		if (!TextUtils.isEmpty(this.config.initCode)) {
			chunks.add(PrinterUtils.hexToBytes(this.config.initCode));
		}

		// add content
		int printCount = 0;
		int n = items.size();
		for (int i = 0; i < n; ++i) {
			PrintItem item = items.get(i);
			if (item == null) {
				continue;
			}
			ArrayList<byte[]> part = item.getCommands();
			if (part == null || part.size() <= 0) {
				continue;
			}
			++printCount;
			chunks.addAll(part);
		}
		// Without this check an empty job would still send init, line feeds and the reset.
		if (printCount == 0) {
			return;
		}

		if (!TextUtils.isEmpty(this.config.endCode)) {
			chunks.add(PrinterUtils.hexToBytes(this.config.endCode));
		}

		// feed empty lines
		chunks.add(codes.getLineFeed());
		chunks.add(codes.getLineFeed());
		chunks.add(codes.getLineFeed());

		// reset printer
		chunks.add(codes.getInit());

		this.sendBytes(chunks.toArray(new byte[0][]));
	}
}
