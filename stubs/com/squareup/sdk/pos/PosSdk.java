// Stand-in for the Square Point of Sale SDK (not served): no Point of Sale app is installed on
// this host, so every charge ends unpaid. Only the members the app calls.
package com.squareup.sdk.pos;

import android.content.Context;

public final class PosSdk {
    private PosSdk() {
    }

    public static PosClient createClient(Context context, String applicationId) {
        return new PosClient(context, applicationId);
    }
}
