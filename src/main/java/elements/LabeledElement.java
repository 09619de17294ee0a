package elements;

/**
 * An element that shows the value that the document's data gives for valueKey.
 */
public abstract class LabeledElement extends Element {
    public String valueKey;
}
