/*
 * Walks the document's elements in order through one TemplateBuilder made for this call, keeping
 * each PrintItem it returns. Null elements and elements that give no item are left out of the job.
 * It expects document.elements to be non-null, which Document.getBuilder checks before creating
 * it.
 */
package layout;

import android.content.Context;

import bluetooth.TemplateBuilder;
import elements.Element;
import export.Exportable;
import printer.model.GroupEntry;
import printer.model.SlotEntry;
import receipt.PrintItem;
import receipt.ReceiptItems;

/**
 * Renders a template document with the values of an Exportable into the items of a print job.
 */
public class PrintJobBuilder {
    private final Document document;

    public PrintJobBuilder(Document document) {
        this.document = document;
    }

    public ReceiptItems build(Exportable data, GroupEntry config, SlotEntry template, Context context) {
        TemplateBuilder builder = new TemplateBuilder(data, document.properties, config, template, context);
        ReceiptItems items = new ReceiptItems();
        for (Element element : document.elements) {
            PrintItem item = element != null ? builder.buildItem(element) : null;
            if (item != null) {
                items.add(item);
            }
        }
        return items;
    }
}
