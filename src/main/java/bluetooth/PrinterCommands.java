/*
 * Gives printers ESC/POS byte sequences by meaning instead of raw constants. One instance, created
 * on first use, maps string keys to the EscPosCodes arrays. Fixed commands return the shared array
 * itself. Commands that take a parameter clone it and patch their trailing bytes.
 */
package bluetooth;

import printer.command.PrinterUtils;

import java.util.HashMap;
import java.util.Map;

public class PrinterCommands {
	/**
	 * Keys must match exactly the strings used by the getters, including "UnderLineLOff".
	 */
	private Map<String, byte[]> commands;
	private static PrinterCommands instance;

	private PrinterCommands() {
		this.initCommands();
	}

	/**
	 * Created on first call; later calls return the same instance and the same map.
	 */
	public static PrinterCommands getInstance() {
		if (PrinterCommands.instance == null) {
			PrinterCommands.instance = new PrinterCommands();
		}
		return PrinterCommands.instance;
	}

	private void initCommands() {
		commands = new HashMap<>();
		commands.put("Init", EscPosCodes.init);
		commands.put("Left", EscPosCodes.alignLeft);
		commands.put("Center", EscPosCodes.alignCenter);
		commands.put("Right", EscPosCodes.alignRight);

		commands.put("SizeNormal", EscPosCodes.sizeNormal);
		commands.put("Size2Height", EscPosCodes.size2Height);
		commands.put("Size2Width", EscPosCodes.size2Width);
		commands.put("SizeSquare", EscPosCodes.sizeSquare);

		commands.put("BoldOff", EscPosCodes.boldOff);
		commands.put("BoldOn", EscPosCodes.boldOn);

		commands.put("UnderLineLOff", EscPosCodes.underlineOff);
		commands.put("UnderLineOn", EscPosCodes.underlineOn);

		commands.put("LineFeed", EscPosCodes.lineFeed);

		commands.put("Font1", EscPosCodes.font1);
		commands.put("Font2", EscPosCodes.font2);

		commands.put("LeftMargin", EscPosCodes.leftMargin);
		commands.put("Inverse", EscPosCodes.inverse);
		commands.put("CHARCODE", EscPosCodes.charCode);

		commands.put("QRSIZE", EscPosCodes.qrSize);
		commands.put("QRCORRECTIONLEVEL", EscPosCodes.qrCorrection);
		commands.put("QRDATA", EscPosCodes.qrData);
	}

	/**
	 * Left and any other value fall to the default branch, so only Center and Right need a case.
	 */
	public byte[] getAlignment(BluetoothPrinter.Alignment alignment) {
		switch (alignment) {
			case Center:
				return this.commands.get("Center");
			case Right:
				return this.commands.get("Right");
			default:
				return this.commands.get("Left");
		}
	}

	public byte[] getInit() {
		return commands.get("Init");
	}

	public byte[] getLineFeed() {
		return commands.get("LineFeed");
	}

	public byte[] getBold(boolean isBold) {
		return isBold ? this.commands.get("BoldOn") : this.commands.get("BoldOff");
	}

	public byte[] getFont1() {
		return this.commands.get("Font1");
	}

	/**
	 * Any size without its own case, Normal included, gives the normal-size command.
	 */
	public byte[] getTextSize(BluetoothPrinter.TextSize size) {
		switch (size) {
			case DoubleHeigh:
				return this.commands.get("Size2Height");
			case DoubleWidth:
				return this.commands.get("Size2Width");
			case Double:
				return this.commands.get("SizeSquare");
			default:
				return this.commands.get("SizeNormal");
		}
	}

	/**
	 * Clones before patching so the shared EscPosCodes array, which other callers receive
	 * directly, keeps its original last byte.
	 */
	public byte[] getInverse(boolean isOn) {
		byte[] command = this.commands.get("Inverse").clone();
		command[command.length - 1] = (byte) (isOn ? 1 : 0);
		return command;
	}

	/**
	 * The cast keeps only the low eight bits, so values above 255 wrap: 300 becomes 44.
	 */
	public byte[] getLeftMargin(int paddingLeft) {
		byte[] command = this.commands.get("LeftMargin").clone();
		command[command.length - 1] = (byte) paddingLeft;
		return command;
	}

	public byte[] getQrCorrection(int level) {
		byte[] command = this.commands.get("QRCORRECTIONLEVEL").clone();
		command[command.length - 1] = (byte) level;
		return command;
	}

	/**
	 * The declared length counts the data plus 3 header bytes and is stored low byte first. For
	 * 500 data bytes the length is 503, so byte 3 is 247 and byte 4 is 1, and the data follows the
	 * eight-byte header.
	 */
	public byte[] buildQrData(byte[] data) {
		byte[] command = this.commands.get("QRDATA").clone();
		int length = data.length + 3;
		command[3] = (byte) (length % 256);
		command[4] = (byte) (length / 256);

		return PrinterUtils.concatBytes(new byte[][]{command, data});
	}

	public byte[] getQrSize(int size) {
		byte[] command = this.commands.get("QRSIZE").clone();
		command[command.length - 1] = (byte) size;
		return command;
	}

	public byte[] getFont2() {
		return this.commands.get("Font2");
	}

	public byte[] getUnderline(boolean isOn) {
		return isOn ? this.commands.get("UnderLineOn") : this.commands.get("UnderLineLOff");
	}
}
