/*
 * Callback interface that hands each TicketData event to its implementer.
 */
package app.callbacks;

import com.pelterix.common.types.TicketData;

public interface EventListener {
    void onEvent(TicketData event);
}
