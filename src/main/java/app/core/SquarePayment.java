/*
 * Charges an amount through the Square Point of Sale app. canRun creates the PosClient and, only
 * when that app is installed, calls startRequest and returns true. performAction turns the amount
 * and fee into a card-only ChargeRequest and launches Square for a result. It relies on
 * squareClient, which only canRun sets, so canRun must come first.
 */
package app.core;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import java.util.EnumSet;
import java.util.Set;

import app.config.AppConfig;
import com.squareup.sdk.pos.ChargeRequest;
import com.squareup.sdk.pos.CurrencyCode;
import com.squareup.sdk.pos.PosClient;
import com.squareup.sdk.pos.PosSdk;
import ui.dialogs.ServiceDialogs;

public class SquarePayment extends AbstractCallAction {
    public static String providerName = "Square";

    private PosClient squareClient;
    private int resultCode;

    public SquarePayment(final String name, final double amount, final Double tip, final String cd,
                         final String tx, final String refId, final String extData) {
        super(name, amount, tip, cd, tx, refId, extData, 100);

        // The provider name replaces whatever name was passed in.
        this.name = SquarePayment.providerName;
    }

    @Override
    protected boolean canRun(Activity act) {
        squareClient = PosSdk.createClient(act, AppConfig.getSquareAppId());

        // Returns false without starting anything when the client is null or its isPointOfSaleInstalled() check fails.
        if (squareClient == null || !squareClient.isPointOfSaleInstalled()) {
            return false;
        }

        this.startRequest(act);
        return true;
    }

    @Override
    protected void performAction(Activity act) {
        // The amount sent is (amount + fee) * 100 rounded to the nearest whole cent. For
        // example, 12.50 + 1.25 gives 1375.
        CurrencyCode type = CurrencyCode.valueOf(label);

        // Amount in cents, including the optional extra.
        ChargeRequest.Builder pb = new ChargeRequest.Builder((int) Math.round((amount + (fee == null ? 0 : fee)) * 100.0), type);

        // Metadata is attached only when message is non-empty.
        if (message != null && !message.isEmpty()) {
            pb.requestMetadata(message);
        }

        Set<ChargeRequest.TenderType> supported = EnumSet.noneOf(ChargeRequest.TenderType.class);
        supported.add(ChargeRequest.TenderType.CARD);

        pb.restrictTendersTo(supported);

        // And create the Square Request object
        ChargeRequest request = pb.build();

        try {
            Intent intent = squareClient.createChargeIntent(request);
            // resultCode is reset to 0 before each launch.
            resultCode = 0;
            // count is passed as the request code, so the activity result can be matched to this
            // launch.
            act.startActivityForResult(intent, this.count);
        }
        catch (ActivityNotFoundException ex) {
            // The cast requires act to be a FragmentActivity; the store listing opens after the
            // dialog is shown.
            ServiceDialogs.showDismissDialog((androidx.fragment.app.FragmentActivity) act, "Error",
                    "Square Point of Sale is not installed", null);
            squareClient.openPointOfSalePlayStoreListing();
        }
    }
}
