/*
 * Fixed ESC/POS command byte sequences shared by the Bluetooth printing code, each held as a
 * public static array.
 */
package bluetooth;

public class EscPosCodes {
	/**
	 * Entries in the PrinterCommands map are looked up by key rather than used directly; other
	 * constants here are read only by code outside this class.
	 */
	public final static byte[] lineFeed = 			{ 0x0A };
	public final static byte[] beep = 				{ (byte)0x1B, (byte)0x42, (byte)0x05, (byte)0x09 };
	public final static byte[] lineSpacing24 = 	{ (byte)0x1B, (byte)0x33, (byte)24 };
	public final static byte[] lineSpacing30 = 	{ (byte)0x1B, (byte)0x33, (byte)30 };
	public final static byte[] bitImage = 			{ (byte)0x1B, (byte)0x2A, (byte)33 };
	public final static byte[] init = 				{ (byte)0x1B, (byte)0x40 };
	public final static byte[] pulse0 = 			{ (byte)0x1B, (byte)0x70, (byte)0 };
	public final static byte[] pulse1 = 			{ (byte)0x1B, (byte)0x70, (byte)1 };

	public final static byte[] cutFull = 			{ (byte)0x1D, (byte)0x56, (byte)0 };
	public final static byte[] cutPartial = 		{ (byte)0x1D, (byte)0x56, (byte)1 };

	public final static byte[] sizeNormal = 		{ (byte)0x1B, (byte)0x21, 0 };
	public final static byte[] size2Height = 		{ (byte)0x1B, (byte)0x21, (byte)0x10 };
	public final static byte[] size2Width = 		{ (byte)0x1B, (byte)0x21, (byte)0x20 };
	public final static byte[] sizeSquare = 		{ (byte)0x1B, (byte)0x21, (byte)48 };

	public final static byte[] underlineOff = 	{ (byte)0x1B, (byte)0x2D, 0 };
	public final static byte[] underlineOn = 		{ (byte)0x1B, (byte)0x2D, (byte)0x01 };
	public final static byte[] underline2 = 		{ (byte)0x1B, (byte)0x2D, (byte)0x02 };

	public final static byte[] boldOff = 			{ (byte)0x1B, (byte)0x45, 0 };
	public final static byte[] boldOn = 			{ (byte)0x1B, (byte)0x45, (byte)0x01 };

	/**
	 * The final byte is a slot that PrinterCommands.getInverse overwrites on a copy with 1 or 0.
	 */
	public final static byte[] inverse =			{ (byte)0x1D, (byte)0x42, 0 };

	public final static byte[] font1 = 				{ (byte)0x1B, (byte)0x4D, 0 };
	public final static byte[] font2 = 				{ (byte)0x1B, (byte)0x4D, (byte)0x01 };

	public final static byte[] alignLeft = 		{ (byte)0x1B, 0x61, 0x00 };
	public final static byte[] alignCenter = 		{ (byte)0x1B, 0x61, 0x01 };
	public final static byte[] alignRight = 		{ (byte)0x1B, 0x61, (byte)0x02 };

	/**
	 * The final byte is a slot that PrinterCommands.getLeftMargin overwrites on a copy with the
	 * requested margin.
	 */
	public final static byte[] leftMargin = 		{ (byte)0x1D, 0x4C, 0 };

	public final static byte[] charCode = 			{ (byte)0x1B, 0x74, 0 };

	public final static byte[] hriNone = 			{ (byte)0x1D, 0x48, 0x00 };
	public final static byte[] hriAbove = 			{ (byte)0x1D, 0x48, 0x01 };
	public final static byte[] hriBelow = 			{ (byte)0x1D, 0x48, 0x02 };
	public final static byte[] hriBoth = 			{ (byte)0x1D, 0x48, 0x03 };
	public final static byte[] hriFont0 = 			{ (byte)0x1D, 0x66, 0x00 };
	public final static byte[] hriFont1 = 			{ (byte)0x1D, 0x66, 0x01 };
	/**
	 * Height and width commands carry their value in the final byte.
	 */
	public final static byte[] barcodeHeight = 	{ (byte)0x1D, 0x68, (byte)0x64 };
	public final static byte[] barcodeWidth = 	{ (byte)0x1D, 0x77, (byte)0x03 };
	/**
	 * The barcode commands differ only in the final byte, which selects the symbology.
	 */
	public final static byte[] barcodeUpc = 		{ (byte)0x1D, 0x6B, (byte)0x00 };
	public final static byte[] barcode1 = 			{ (byte)0x1D, 0x6B, (byte)0x01 };
	public final static byte[] barcode2 = 			{ (byte)0x1D, 0x6B, (byte)0x02 };
	public final static byte[] barcode3 = 			{ (byte)0x1D, 0x6B, (byte)0x03 };
	public final static byte[] barcode4 = 			{ (byte)0x1D, 0x6B, (byte)0x04 };
	public final static byte[] barcode5 = 			{ (byte)0x1D, 0x6B, (byte)0x05 };
	public final static byte[] barcode6 = 			{ (byte)0x1D, 0x6B, (byte)0x06 };

	/**
	 * The final byte of qrSize and qrCorrection is a slot that PrinterCommands overwrites on a
	 * copy.
	 */
	public final static byte[] qrSize = 			{ (byte)0x1D, 0x28, 0x6B, 0x03, 0x00, 0x31, 0x43, 0x00 };
	public final static byte[] qrCorrection = 	{ (byte)0x1D, 0x28, 0x6B, 0x03, 0x00, 0x31, 0x45, 0x00 };
	/**
	 * Bytes 3 and 4 hold a two-byte length, low byte first, that PrinterCommands.buildQrData fills
	 * in; the data follows this header.
	 */
	public final static byte[] qrData = 			{ (byte)0x1D, 0x28, 0x6B, 0x00, 0x00, 0x31, 0x50, 0x30 };

}
