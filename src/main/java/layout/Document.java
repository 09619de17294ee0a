package layout;

import java.util.ArrayList;
import java.util.Hashtable;

import elements.Element;

/**
 * A print template as stored in the PrinterTemplate table (JSON): its properties ("date-format",
 * "charset-code", ...) and its elements in print order.
 */
public class Document {
    public Hashtable<String, String> properties;
    public ArrayList<Element> elements;

    public void add(Element element) {
        if (elements == null) {
            elements = new ArrayList<>();
        }
        elements.add(element);
    }

    public ServerResponse build() {
        return new ServerResponse(this);
    }

    public PrintJobBuilder getBuilder() {
        if (elements == null) {
            return null;
        }
        return new PrintJobBuilder(this);
    }
}
