package receipt;

import java.util.ArrayList;

/**
 * The items of one print job, in print order. Null entries are allowed; printers skip them.
 */
public class ReceiptItems extends ArrayList<PrintItem> {
}
