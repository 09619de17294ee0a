/*
 * Base for payment-backed actions: execute calls the subclass's performAction only when canRun
 * allows it, and startRequest sends a before-payment request through PaymentApi whose callbacks
 * set or clear pendingUrl. A status of 1 keeps the response's item code as pendingUrl, and any
 * other status or a request error clears it. sendPending later confirms and openPendingUrl cancels
 * that payment, and both send nothing while pendingUrl is null or empty.
 */
package app.core;

import com.android.volley.VolleyError;

import android.app.Activity;
import android.content.Context;

import com.pelterix.common.sev.types.ItemRef;

public abstract class AbstractCallAction {
   
   
   
    protected int     count;
    protected String  id;
    protected String  label;
    protected String  message;
    protected      double  amount;
    protected Double fee;
    protected String code;
    protected String description;
    protected      String  name;
    /**
     * Null or empty means no payment is pending; only onStatusReceived and clearPendingUrl change
     * it.
     */
    String pendingUrl;
    
    public void openPendingUrl(final Context context) {
        if (this.pendingUrl != null && this.pendingUrl.length() != 0) {
            PaymentApi.sendCancelPayment(context, id, this.pendingUrl);
        }
    }
    
    public AbstractCallAction(final String id, final double amount, final Double fee, final String code, final String description, final String label, final String message, final int count) {
        this.id = id;
        this.label = label;
        this.message = message;
        this.count = count;
        this.amount = amount;
        this.fee = fee;
        this.code = code;
        this.description = description;
    }
    
    private void clearPendingUrl(final VolleyError er) {
        this.pendingUrl = null;
    }
    
    /**
     * Returns true only when canRun allowed performAction to run; otherwise nothing is done and
     * false is returned.
     */
    public boolean execute(final Activity parent) {
        boolean ok = false;
        if (this.canRun(parent)) {
            this.performAction(parent);
            ok = true;
        }
        return ok;
    }
    
    protected abstract boolean canRun(final Activity p0);
    
    protected abstract void performAction(final Activity p0);

    protected void startRequest(final Activity parent) {
        PaymentApi.sendBeforePayment(parent, this.id, this.name, this.code, this.description, this.amount, this.fee, this.label,  this::onStatusReceived,  this::clearPendingUrl);
    }
    
    public void sendPending(final Context parent, final String paymentId, final String bookingId) {
        if (this.pendingUrl != null && this.pendingUrl.length() != 0) {
            PaymentApi.sendConfirmPayment(parent, this.id, this.name, this.pendingUrl, paymentId, bookingId);
        }
    }
    
    private void onStatusReceived(final ItemRef resp) {
        this.pendingUrl = ((resp.status == 1) ? resp.itemCode : null);
    }
}
