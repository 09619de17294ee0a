/*
 * Turns template elements into printable receipt items. The constructor passes the template
 * parameters to the value provider and settles the date format and charset. buildItem then sends
 * each element to a builder by its type; keyed elements get their text, code data or bitmap from
 * the provider, and style elements become StyledText. A null result means the element produces
 * nothing to print.
 */
package bluetooth;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.text.format.DateFormat;

import export.Exportable;
import receipt.CodeItem;
import receipt.ImageItem;
import receipt.PrintItem;
import receipt.StyledText;
import receipt.TextItem;
import elements.Element;
import elements.ImageElement;
import elements.LineBreakElement;
import elements.LinkElement;
import elements.StyledElement;
import elements.TextElement;
import printer.model.CodeDimensions;
import printer.model.GroupEntry;
import printer.model.SlotEntry;

import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;

public class TemplateBuilder {
	/**
	 * Must be non-null whenever an element has a valueKey, since it is called without a null
	 * check.
	 */
	protected Exportable valueProvider;
	protected Context context;
	protected SlotEntry template;
	/**
	 * Must be non-null: line width, code size and correction, and the default charset are read
	 * from it.
	 */
	protected GroupEntry settings;

	protected String dateFormat;
	protected String charset;
	/**
	 * Only read in buildItem; this class sets it false and never changes it.
	 */
	protected boolean stopped;
	protected final String defaultDateFormat = "yyyy-MM-dd HH:mm";

	public TemplateBuilder(
		Exportable provider,
		Hashtable<String, String> params,
		GroupEntry settings,
		SlotEntry template,
		Context context
	) {
		this.valueProvider = provider;
		this.settings = settings;
		this.template = template;
		this.context = context;

		if (this.valueProvider != null) {
			// The provider receives the raw parameters, possibly null, before any element is
			// built.
			this.valueProvider.onSetProperties(params);
		}

		if (params != null && params.containsKey("date-format")) {
			this.dateFormat = params.get("date-format");
		} else {
			this.dateFormat = this.defaultDateFormat;
		}

		// A charset-code parameter overrides the model charset from settings.
		if (params != null && params.containsKey("charset-code")) {
			this.charset = params.get("charset-code");
		} else {
			this.charset = this.settings.charset;
		}

		this.stopped = false;
	}

	/**
	 * The provider value is cast to Bitmap; an empty key gives null, which makes buildImageItem
	 * skip the element.
	 */
	protected Bitmap buildImage(ImageElement element) {
		if (element.valueKey == null || element.valueKey.isEmpty()) {
			return null;
		}

		Bitmap image = (Bitmap) this.valueProvider.onExportableValue(element.valueKey, this.context);
		return image;
	}

	/**
	 * With no key the literal text is returned. With a key, element.text becomes a format pattern
	 * for the provider value. A Date is first formatted with dateFormat, so "Paid %s" becomes
	 * "Paid " plus the formatted date. An Object[] is spread into separate arguments, so "%s x %d"
	 * with {"Tea", 2} gives "Tea x 2". Locale.US keeps numbers such as "%.2f" with 3.5 as "3.50"
	 * on every device. A null value with skipIfEmpty set returns null, which suppresses the line.
	 */
	protected String buildText(TextElement element) {
		if (element.valueKey == null || element.valueKey.isEmpty()) {
			return element.text;
		}

		Object buffer = this.valueProvider.onExportableValue(element.valueKey, this.context);
		if (buffer == null && element.skipIfEmpty != null && element.skipIfEmpty) {
			return null;
		}

		String line;
		if (buffer instanceof Date) {
			DateFormat formatter = new DateFormat();
			if (element.text == null || element.text.isEmpty()) {
				line = DateFormat.format(this.dateFormat, (Date) buffer).toString();
			} else {
				line = DateFormat.format(this.dateFormat, (Date) buffer).toString();
				line = String.format(element.text, line);
			}
		} else if (element.text == null || element.text.isEmpty()) {
			line = buffer.toString();
		} else if (buffer.getClass().isArray()) {
			Object[] args = (Object[]) buffer;
			line = String.format(Locale.US, element.text, args);
		} else {
			line = String.format(Locale.US, element.text, buffer);
		}

		return line;
	}

	/**
	 * Same key and skipIfEmpty rules as buildText, but with no Date or array handling and the
	 * default locale for formatting.
	 */
	protected String buildLine(LinkElement element) {
		if (element.valueKey == null || element.valueKey.isEmpty()) {
			return element.text;
		}

		Object buffer = this.valueProvider.onExportableValue(element.valueKey, this.context);
		if (buffer == null && element.skipIfEmpty != null && element.skipIfEmpty) {
			return null;
		}

		String line;
		if (element.text == null || element.text.isEmpty()) {
			line = buffer.toString();
		} else {
			line = String.format(element.text, buffer);
		}

		return line;
	}

	/**
	 * Type checks run in this order and the first match wins; unmatched types go to buildDefault,
	 * which returns null.
	 */
	public PrintItem buildItem(Element element) {
		if (this.stopped) {
			return null;
		}

		// ignore hidden items
		if (element.hidden != null && element.hidden) {
			return null;
		}

		if (element instanceof LineBreakElement) {
			return buildPlainItem((LineBreakElement) element);
		}

		if (element instanceof TextElement) {
			return buildTextItem((TextElement) element);
		}

		if (element instanceof LinkElement) {
			return buildBarcodeItem((LinkElement) element);
		}

		if (element instanceof ImageElement) {
			return buildImageItem((ImageElement) element);
		}

		if (element instanceof StyledElement) {
			return buildControl((StyledElement) element);
		}

		return buildDefault(element);
	}

	/**
	 * Returns null when the resulting item reports itself empty, so a skipped or blank value
	 * prints no line.
	 */
	protected TextItem buildTextItem(TextElement element) {
		TextItem receiptItem = new TextItem(null, this.settings.lineWidth, this.charset);

		if (element.indent != null && element.indent > 0) {
			receiptItem.indent = element.indent;
		}
		receiptItem.setText(buildText(element));
		if (receiptItem.isEmpty()) {
			return null;
		}

		return receiptItem;
	}

	protected ImageItem buildImageItem(ImageElement element) {
		ImageItem receiptItem = new ImageItem(null);

		if (element.indent != null && element.indent > 0) {
			receiptItem.indent = element.indent;
		}

		if (element.width != null) {
			receiptItem.width = element.width;
		}
		if (element.height != null) {
			receiptItem.height = element.height;
		}

		receiptItem.bitmap = this.buildImage(element);
		if (receiptItem.bitmap == null) {
			return null;
		}

		return receiptItem;
	}

	protected PrintItem buildDefault(Element element) {
		return null;
	}

	/**
	 * Code size and correction always come from settings. Dimensions come from the template's
	 * primaryStyle, then alternateStyle, then dimensions, and finally a default of 200 by 200 with
	 * margin 0, used also when there is no template.
	 */
	protected CodeItem buildBarcodeItem(LinkElement element) {
		String code = this.buildLine(element);
		if (TextUtils.isEmpty(code)) {
			return null;
		}

		CodeItem receiptItem;

		if (this.template != null) {
			if (this.template.primaryStyle != null) {
				receiptItem = new CodeItem(code, this.charset, this.settings.codeSize, this.settings.codeCorrection, this.template.primaryStyle);
			} else if (this.template.alternateStyle != null) {
				receiptItem = new CodeItem(code, this.charset, this.settings.codeSize, this.settings.codeCorrection, this.template.alternateStyle);
			} else if (this.template.dimensions != null) {
				receiptItem = new CodeItem(code, this.charset, this.settings.codeSize, this.settings.codeCorrection, this.template.dimensions);
			} else {
				CodeDimensions props = new CodeDimensions();
				props.margin = 0;
				props.width = 200;
				props.height = 200;

				receiptItem = new CodeItem(code, this.charset, this.settings.codeSize, this.settings.codeCorrection, props);
			}
		} else {
			CodeDimensions props = new CodeDimensions();
			props.margin = 0;
			props.width = 200;
			props.height = 200;

			receiptItem = new CodeItem(code, this.charset, this.settings.codeSize, this.settings.codeCorrection, props);
		}

		if (element.indent != null && element.indent > 0) {
			receiptItem.indent = element.indent;
		}

		return receiptItem;
	}

	/**
	 * Only attributes present on the element are set, so the rest keep StyledText's defaults. The
	 * alignment string must match an enum name exactly ("Left", "Center", "Right"), or valueOf
	 * throws IllegalArgumentException.
	 */
	protected StyledText buildControl(StyledElement element) {
		StyledText item = new StyledText();

		if (element.alignment != null) {
			item.setAlignment(BluetoothPrinter.Alignment.valueOf(element.alignment));
		}
		if (element.doubleSize != null) {
			// doubleSize true gives Double and false gives Normal; the one-way double width and
			// height sizes are never chosen here.
			item.setTextSize(element.doubleSize ? BluetoothPrinter.TextSize.Double : BluetoothPrinter.TextSize.Normal);
		}
		if (element.bold != null) {
			item.setBold(element.bold);
		}
		if (element.leftMargin != null) {
			item.setLeftMargin(element.leftMargin);
		}
		if (element.smallFont != null) {
			item.setSmallFont(element.smallFont);
		}
		if (element.underline != null) {
			item.setUnderline(element.underline);
		}

		return item;
	}

	/**
	 * Dropped only when skipIfEmpty is set and the text is empty; otherwise an item is built even
	 * for null text.
	 */
	protected TextItem buildPlainItem(LineBreakElement element) {
		if (element.skipIfEmpty != null && element.skipIfEmpty) {
			if (element.text == null || element.text.isEmpty()) {
				return null;
			}
		}

		TextItem receiptItem = new TextItem(element.text, this.settings.lineWidth, this.charset);

		if (element.indent != null && element.indent > 0) {
			receiptItem.indent = element.indent;
		}

		return receiptItem;
	}

}
