package layout;

import android.content.Context;

import bluetooth.TemplateBuilder;
import elements.Element;
import elements.LabeledElement;
import export.Exportable;
import printer.model.GroupEntry;
import printer.model.SlotEntry;
import receipt.PrintItem;
import receipt.TextItem;

/**
 * A template document rendered as the text that BasePrinter.printText prints: one line per line
 * of text, and each other item (styles, codes, images) as a "hex:" line of its printer commands.
 * Without data, the elements that show a value of the data are left out.
 */
public class ServerResponse {
    private final Document document;

    public ServerResponse(Document document) {
        this.document = document;
    }

    public String render(Exportable data, GroupEntry config, SlotEntry template, Context context) {
        TemplateBuilder builder = new TemplateBuilder(data, document.properties, config, template, context);
        StringBuilder text = new StringBuilder();
        for (Element element : document.elements) {
            if (element == null || (data == null && element instanceof LabeledElement && ((LabeledElement) element).valueKey != null)) {
                continue;
            }
            PrintItem item = builder.buildItem(element);
            if (item instanceof TextItem) {
                text.append(((TextItem) item).getText()).append('\n');
            } else if (item != null) {
                for (byte[] command : item.getCommands()) {
                    text.append("hex:");
                    for (byte b : command) {
                        text.append(String.format("%02X", b));
                    }
                    text.append('\n');
                }
            }
        }
        return text.toString();
    }
}
