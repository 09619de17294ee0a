package perception;

import com.pelterix.common.types.FlaggedResult;
import com.pelterix.common.types.LocalizedName;
import com.pelterix.common.types.RoomDetail;
import com.pelterix.common.types.RouteStop;
import com.pelterix.common.types.StatusMessage;
import com.pelterix.common.types.Voyage;

import java.util.ArrayList;

/**
 * One voyage's fare information as its tabs, cards and confirmation dialog read it.
 */
public interface Itinerary extends Submittable {
    /** The payment type with this code. */
    FlaggedResult findDetailItem(int code);

    RoomDetail getVoyageInfo();

    /** The reservation's carrier code, which also picks the deviation reasons. */
    String getCurrency();

    boolean isSubmitted();

    boolean isWithinTolerance(double expected, double actual);

    Voyage getReservationInfo();

    /** The beneficiaries with their payments, as stored. */
    ArrayList<RouteStop> loadOtherAmounts();

    /** The chair type with this code. */
    LocalizedName getTypeItem(int code);

    ArrayList<StatusMessage> getTypeItems();

    /** The payment types. */
    ArrayList<FlaggedResult> getDetailItems();
}
