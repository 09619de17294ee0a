package perception;

/**
 * A fare-information screen whose record can be submitted once the driver confirms it.
 */
public interface Submittable {
    void submit();
}
