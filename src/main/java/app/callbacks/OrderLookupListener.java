package app.callbacks;

/**
 * Called with the order id once the looked-up reservation has been saved.
 */
public interface OrderLookupListener {
    void onOrderFound(String orderId);
}
