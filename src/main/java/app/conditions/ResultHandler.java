/*
 * Callback pair: success delivers an ItemSummary, failure a Reservation.
 */
package app.conditions;

import com.pelterix.common.types.ItemSummary;
import com.pelterix.common.types.Reservation;

interface ResultHandler {
    void onSuccess(ItemSummary result);
    void onFailure(Reservation result);
}
