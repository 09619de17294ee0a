// Stand-in for the Square Point of Sale SDK client (not served): reports the Point of Sale app as
// installed when the device has its package (com.squareup), and reads any charge result as not
// paid (no transaction id) or cancelled.
package com.squareup.sdk.pos;

import android.content.Context;
import android.content.Intent;

public final class PosClient {
    public static final String ACTION_CHARGE = "com.squareup.pos.action.CHARGE";
    public static final String EXTRA_CLIENT_TRANSACTION_ID = "com.squareup.pos.CLIENT_TRANSACTION_ID";
    public static final String EXTRA_SERVER_TRANSACTION_ID = "com.squareup.pos.SERVER_TRANSACTION_ID";
    public static final String EXTRA_REQUEST_METADATA = "com.squareup.pos.REQUEST_METADATA";
    public static final String EXTRA_ERROR_DESCRIPTION = "com.squareup.pos.ERROR_DESCRIPTION";

    private final Context context;
    private final String applicationId;

    PosClient(Context context, String applicationId) {
        this.context = context;
        this.applicationId = applicationId;
    }

    public boolean isPointOfSaleInstalled() {
        try {
            context.getPackageManager().getPackageInfo("com.squareup", 0);
            return true;
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The intent carries only the client id, amount, currency and metadata; this stub drops the
     * tender types, auto-return timeout and business location that the SDK passes on.
     */
    public Intent createChargeIntent(ChargeRequest request) {
        return new Intent(ACTION_CHARGE)
                .putExtra("com.squareup.pos.CLIENT_ID", applicationId)
                .putExtra("com.squareup.pos.TOTAL_AMOUNT", request.totalAmount)
                .putExtra("com.squareup.pos.CURRENCY_CODE", request.currencyCode.name())
                .putExtra(EXTRA_REQUEST_METADATA, request.requestMetadata);
    }

    /**
     * Empty in this stub, unlike the SDK, which opens the Point of Sale listing in the Play Store.
     */
    public void openPointOfSalePlayStoreListing() {
    }

    public ChargeRequest.Success parseChargeSuccess(Intent data) {
        return new ChargeRequest.Success(data.getStringExtra(EXTRA_CLIENT_TRANSACTION_ID),
                data.getStringExtra(EXTRA_SERVER_TRANSACTION_ID), data.getStringExtra(EXTRA_REQUEST_METADATA));
    }

    /**
     * Every error comes back as TRANSACTION_CANCELED in this stub, whatever the result intent
     * says, where the SDK reads the real error code.
     */
    public ChargeRequest.Error parseChargeError(Intent data) {
        String description = data.getStringExtra(EXTRA_ERROR_DESCRIPTION);
        return new ChargeRequest.Error(ChargeRequest.ErrorCode.TRANSACTION_CANCELED,
                description == null ? "Point of Sale is not installed" : description);
    }
}
