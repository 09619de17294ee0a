package elements;

/**
 * A printed code (QR or barcode) of the fixed text or of the value of valueKey.
 */
public class LinkElement extends Element {
    public String valueKey;
    public String text;
    public Boolean skipIfEmpty;
    public Integer indent;
}
