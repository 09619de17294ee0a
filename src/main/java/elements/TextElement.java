package elements;

/**
 * A line of text: the fixed text, or the value of valueKey (formatted with text when both are set).
 * Every line ends with a line feed; lineBreak says so in the sample's documents.
 */
public class TextElement extends LabeledElement {
    public String text;
    public Boolean skipIfEmpty;
    public Integer indent;
    public Boolean lineBreak;
}
