package elements;

/**
 * A bitmap given by the value of valueKey, scaled to width and height when set.
 */
public class ImageElement extends Element {
    public String valueKey;
    public Integer indent;
    public Integer width;
    public Integer height;
}
