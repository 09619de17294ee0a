package app.core;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import java.util.EnumSet;
import java.util.Set;

import app.config.AppConfig;
import ui.dialogs.ServiceDialogs;

/**
 * Hands the charge to the Square Point of Sale app through squareClient, then waits for the
 * activity result.
 */
public class SquarePayment extends AbstractCallAction {
    public static String providerName = "Square";

    private ra.c_2 squareClient;
    private int resultCode;

    public SquarePayment(final String name, final double amount, final Double tip, final String cd,
                         final String tx, final String refId, final String extData) {
        super(name, amount, tip, cd, tx, refId, extData, 100);

        this.name = SquarePayment.providerName;
    }

    @Override
    protected boolean canRun(Activity act) {
        squareClient = ra.d_2.a(act, AppConfig.getSquareAppId());

        // Returns false without starting anything when the client is null or its b() check fails.
        if (squareClient == null || !squareClient.b()) {
            return false;
        }

        this.startRequest(act);
        return true;
    }

    @Override
    protected void performAction(Activity act) {
        // The amount sent is (amount + fee) * 100 cast to int, which drops any fraction. For
        // example, 12.50 + 1.25 gives 1375.
        ra.b_2 type = ra.b_2.valueOf(code);

        // Amount in cents, including the optional extra.
        ra.a_2.a_3 pb = new ra.a_2.a_3((int) ((amount + (fee == null ? 0 : fee)) * 100.0), type);

        if (message != null && !message.isEmpty()) {
            pb.d(message);
        }

        // Card is the only tender offered.
        Set<ra.a_2.e_2> supported = EnumSet.noneOf(ra.a_2.e_2.class);
        supported.add(ra.a_2.e_2.CARD);

        pb.e(supported);

        // And create the Square Request object
        ra.a_2 request = pb.b();

        try {
            Intent intent = squareClient.a(request);
            resultCode = 0;
            // this.count is the request code, and resultCode is cleared before each launch.
            act.startActivityForResult(intent, this.count);
        }
        catch (ActivityNotFoundException ex) {
            ServiceDialogs.showDismissDialog((androidx.fragment.app.h_2) act, "Error",
                    "Square Point of Sale is not installed", null);
            squareClient.d();
        }
    }
}
