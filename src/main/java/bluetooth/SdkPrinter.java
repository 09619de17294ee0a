/*
 * Prints through the device's built-in printer service instead of a byte stream. initialize only
 * checks for a printer model and keeps the application context. printJob then creates an
 * InnerPrinter from that context, prints images, codes and text items, and carries style settings
 * from StyledText items forward to later text. Service RemoteExceptions are logged, and a single
 * PrintFailed error is sent through the callback after the job ends. close commits on the print
 * executor.
 */
package bluetooth;

import android.content.Context;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import listener.SdkPrintCallback;
import receipt.CodeItem;
import receipt.ImageItem;
import receipt.PrintItem;
import receipt.ReceiptItems;
import receipt.StyledText;
import receipt.TextItem;
import sdk.InnerPrinter;
import printer.model.GroupEntry;
import printer.command.PrintExecutor;
import printer.command.PrinterPrefs;
import printer.command.ReceiptBuilder;

public class SdkPrinter extends BasePrinter {
	public enum SdkErrorCode {
		NoPrinterModel,
		NoPaper,
		PrintFailed,
	}

	/**
	 * Null until the first printJob creates it, which is why close checks it before queuing a
	 * commit.
	 */
	InnerPrinter printer;
	SdkPrintCallback callback;
	/**
	 * Set to the application context in initialize and cleared in printJob's finally block, so
	 * each job after the first needs a new open, or InnerPrinter receives null.
	 */
	Context context;

	/**
	 * Defaults set in the constructor, 0 and 1, are applied to each new InnerPrinter in printJob.
	 */
	int lineHeight;
	int copies;

	private final int modeNormal = 0;
	private final int modeWide = 1;
	/**
	 * Passed as the font of every printText call.
	 */
	InnerPrinter.FontType fontType = InnerPrinter.FontType.MONOSPACE;
	final int startIndex = 0;

	public SdkPrinter(SdkPrintCallback callback) {
		this.printerName = "InnerPrinter";
		this.callback = callback;
		this.lineHeight = 0;
		this.copies = 1;
	}

	private void queryStatus() {
		try {
			int[] status = new int[1];
			this.printer.getStatus(status);
		} catch (RemoteException re) {
			Log.e("PosApp.print", null, re);
		}
	}

	/**
	 * Resets and starts the service before items are sent; a failure is only logged, so printing
	 * still goes ahead.
	 */
	private void prepareJob() {
		try {
			this.printer.reset();
			this.printer.start();
		} catch (RemoteException re) {
			Log.e("PosApp.print", null, re);
		}
	}

	private void finishJob() {
		try {
			this.printer.commit();
		} catch (RemoteException re) {
			Log.e("PosApp.print", null, re);
		}
	}

	/**
	 * Runs the commit through PrintExecutor instead of on the caller's thread.
	 */
	@Override
	public void close() {
		if (this.printer != null) {
			PrintExecutor.getInstance().execute(this::finishJob);
		}
	}

	@Override
	protected ReceiptItems buildJob(String folder) {
		ReceiptBuilder builder = new ReceiptBuilder(this.config);
		return builder.build(folder);
	}

	@Override
	protected boolean initialize(Context context) {

		PrinterPrefs prefs = new PrinterPrefs();
		GroupEntry info = prefs.getInfo(context);
		if (info == null) {
			reportNoModel(context);
			return false;
		}

		// The application context is kept so the printer is not tied to a short-lived caller
		// context.
		this.context = context.getApplicationContext();
		return true;
	}

	@Override
	protected void reportNoModel(Context context) {
		if (this.callback != null) {
			this.callback.onError(SdkErrorCode.NoPrinterModel, context.getResources().getString(StringIds.noPrinterModel));
		}
	}

	/**
	 * Alignment, font size, bold and underline are local state changed only by StyledText items
	 * and applied to every later TextItem and to image and QR alignment. For example, a centered
	 * double-size StyledText followed by two TextItems prints both at size 30, centered. A
	 * RemoteException on one item is recorded and the loop continues with the next.
	 */
	@Override
	protected void printJob(ReceiptItems items)
	{
		try {
			this.printer = new InnerPrinter(this.context);
			this.printer.setMode(0);
			this.printer.setLineHeight(this.lineHeight);
			this.printer.setCopies(this.copies);
		} catch (RemoteException re) {
			Log.e("PosApp.print", null, re);
		}
		finally {
			this.context = null;
		}

		prepareJob();

		this.queryStatus();

		// Starting style before any StyledText item: size 20, left aligned, not bold, not
		// underlined.
		int fontSize = 20;
		InnerPrinter.Align align = InnerPrinter.Align.LEFT;
		boolean bold = false;
		boolean underline = false;
		RemoteException failure = null;

		int n = items.size();
		for (int i = 0; i < n; i++) {
			PrintItem item = items.get(i);
			try {
				if (item instanceof ImageItem) {
					ImageItem imageItem = (ImageItem) item;
					this.printer.printBitmap(imageItem.bitmap, imageItem.width, align);
				} else if (item instanceof CodeItem) {
					CodeItem barcodeItem = (CodeItem) item;
					String text = barcodeItem.getCode();
					if (!TextUtils.isEmpty(text)) {
						// A positive code size selects a QR code of that size; zero or less prints
						// a plain barcode, which ignores the alignment.
						if (barcodeItem.getCodeSize() > 0) {
							this.printer.printQrCode(text, barcodeItem.getCodeSize(), align);
						} else {
							this.printer.printBarcode(text);
						}
					}
				} else if (item instanceof StyledText) {
					StyledText control = (StyledText) item;
					bold = control.isBold();
					control.getLeftMargin();
					if (control.getAlignment() != null) {
						switch (control.getAlignment()) {
							case Center:
								align = InnerPrinter.Align.CENTER;
								break;
							case Left:
								align = InnerPrinter.Align.LEFT;
								break;
							case Right:
								align = InnerPrinter.Align.RIGHT;
								break;
							default:
								break;
						}
					}
					if (control.getTextSize() != null) {
						// Every size other than Normal maps to 30.
						switch (control.getTextSize()) {
							case Normal:
								fontSize = 20;
								break;
							default:
								fontSize = 30;
								break;
						}
					}
					// Checked after the size, so small font wins: Double plus small font gives 18.
					if (control.isSmallFont()) {
						fontSize = 18;
					}
					underline = control.isUnderline();
				} else if (item instanceof TextItem) {
					TextItem textItem = (TextItem) item;
					String text = textItem.getText();
					if (text != null) {
						this.printer.printText(text, this.fontType, fontSize, align, bold, false, underline);
					}
				}
			} catch (RemoteException re) {
				Log.e("PosApp.print", null, re);
				failure = re;
			}
		}

		// Feeding and committing run even when items failed, so printed content is still pushed
		// out.
		try {
			this.printer.feedLines(70);
			this.printer.commit();
		} catch (RemoteException re) {
			Log.e("PosApp.print", null, re);
			failure = re;
		}
		// One failed job is reported once, however many of its items failed.
		if (failure != null)
			reportPrintFailed(failure);
	}

	private void reportPrintFailed(RemoteException re) {
		if (this.callback != null) {
			this.callback.onError(SdkErrorCode.PrintFailed, re.getMessage());
		}
	}
}
