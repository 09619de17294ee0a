package elements;

/**
 * A style change for what follows; alignment is "Left", "Center" or "Right".
 */
public class StyledElement extends Element {
    public String alignment;
    public Boolean doubleSize;
    public Boolean bold;
    public Boolean smallFont;
    public Boolean underline;
    public Integer leftMargin;
}
