package bluetooth;

import android.content.Context;
import android.text.TextUtils;

import receipt.ReceiptItems;
import printer.model.GroupEntry;
import printer.model.PrinterParams;
import printer.model.SlotEntry;
import printer.command.PrintExecutor;
import printer.command.PrinterPrefs;

public abstract class BasePrinter {
	protected String printerName;
	protected GroupEntry config;
	protected SlotEntry template;

	{
		// Default name; the instance initializer runs before every constructor body, so each
		// subclass constructor replaces it with its own name.
		printerName = "Printer";
	}

	private void printOnThread(ReceiptItems items) {
		printJob(items);
	}

	/**
	 * Loads the printer settings and prepares the printer.
	 * @param params name of the entry to look up in the printer parameters
	 * @param context context
	 * @return success or not
	 */
	public boolean open(String params, Context context) {
		// Cleared first so a failed open leaves config null, and print() then does nothing until a
		// later open succeeds.
		this.config = null;
		this.template = null;
		PrinterPrefs prefs = new PrinterPrefs();
		this.config = prefs.getInfo(context);
		if (this.config == null) {
			reportNoModel(context);
			return false;
		}

		// The template stays null when params is empty, when no printer parameters are stored, or
		// when getEntry finds no match.
		if (!TextUtils.isEmpty(params)) {
			PrinterParams printer = prefs.getParams(context);
			if (printer != null) {
				this.template = printer.getEntry(params);
			}
		}

		// The subclass initializer runs only once a printer model has been loaded.
		return initialize(context);
	}

	protected abstract boolean initialize(Context context);

	protected abstract void reportNoModel(Context context);

	protected abstract void printJob(ReceiptItems items);

	protected abstract ReceiptItems buildJob(String folder);

	/**
	 * Prints the given items on a background thread.
	 * @param items printing elements.
	 */
	public void print(ReceiptItems items) {
		if (config == null) {
			return;
		}
		if (items == null || items.size() == 0) {
			return;
		}

		// printJob runs later on PrintExecutor, so print returns before printing. Errors reach the
		// subclass callbacks, never the caller.
		PrintExecutor.getInstance().execute(() -> printOnThread(items));
	}

	/**
	 * Makes items to print from a text template and sends them to printer.
	 * @param template template text to parse.
	 */
	public void printText(String template) {
		ReceiptItems items = buildJob(template);
		if (items == null || items.size() == 0) {
			return;
		}
		print(items);
	}

	/**
	 * Releases the printer connection and resources.
	 */
	public abstract void close();

	public GroupEntry getConfig() {
		return this.config;
	}

	public SlotEntry getTemplate() {
		return this.template;
	}

}
