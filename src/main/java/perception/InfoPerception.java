package perception;

import com.pelterix.common.types.StockItem;
import com.pelterix.common.types.Voyage;

/**
 * The reservation's fare information as its cards and confirmation dialog read it.
 */
public interface InfoPerception extends Submittable {
    StockItem getPerception();

    /** The reservation's carrier code, which also picks the deviation reasons. */
    String getCurrency();

    boolean isWithinTolerance(double expected, double actual);

    Voyage getReservationInfo();
}
