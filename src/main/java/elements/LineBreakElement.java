package elements;

/**
 * A fixed line (empty for a blank line).
 */
public class LineBreakElement extends Element {
    public String text;
    public Boolean skipIfEmpty;
    public Integer indent;
}
