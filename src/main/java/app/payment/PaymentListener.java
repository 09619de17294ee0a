package app.payment;

import com.pelterix.common.types.ProcessorPaymentInfo;

/**
 * Receives the payment of a successful payment-status request.
 */
public interface PaymentListener {
    void onPayment(ProcessorPaymentInfo payment);
}
