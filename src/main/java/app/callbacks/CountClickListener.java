package app.callbacks;

import app.config.LocationHelper;
import app.model.StatusResult;

import com.pelterix.common.types.EventSession;

/**
 * The price-request screen as its category list, request lists, offer form and rows see it.
 */
public interface CountClickListener {
    /** False when there is no active session to send requests with. */
    boolean hasActiveSession();

    /** The session is not active: the driver must log in again. */
    void onLoginRequired();

    /** The location check failed with this status. */
    void onLocationStatus(LocationHelper.LocationStatus status);

    /** A request is running (true) or done (false). */
    void onProgressChanged(boolean isProgressVisible);

    /** The driver picked a request to make an offer on, for that vehicle. */
    void onOfferSelected(EventSession session, String reason);

    /** The driver picked a category. */
    void onCountClicked(StatusResult status);
}
