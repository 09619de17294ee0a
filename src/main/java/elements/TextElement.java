package elements;

/**
 * A line of text: the fixed text, or the value of valueKey (formatted with text when both are set).
 */
public class TextElement extends Element {
    public String valueKey;
    public String text;
    public Boolean skipIfEmpty;
    public Integer indent;
}
