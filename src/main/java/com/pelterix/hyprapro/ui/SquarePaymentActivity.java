/*
 * Starts a card charge through the Point of Sale SDK and shows its outcome on screen. The button
 * calls startPayment, which builds a SquarePayment from the logged-in session's host and fixed
 * charge values and executes it against this activity. The result comes back in onActivityResult,
 * which parses it with the posClient created in onCreate. A success lists the client, metadata and
 * server transaction IDs in the lbl view. A failure shows the error code and debug text and asks
 * the pending request to open its pending URL.
 */
package com.pelterix.hyprapro.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.config.AppConfig;
import app.core.LoginPrefs;
import app.core.SquarePayment;

import com.pelterix.common.types.Session;
import com.pelterix.hyprapro.R;

import java.util.ArrayList;

import ui.dialogs.ServiceDialogs;

public class SquarePaymentActivity extends AppCompatActivity {

    private com.squareup.sdk.pos.PosClient posClient;

    private String note;
    private int amount;
    SquarePayment paymentRequest;

    private void startPayment(final View v) {

        Session session = LoginPrefs.getInstance(this).getLoginResponse();

        // The session host is passed first; the amount 1.00 and the currency and type codes are
        // fixed in this call.
        paymentRequest = new SquarePayment(session.host, 1.00d, null, null, "DEB", "CAD", "Ceci est une note" );

        paymentRequest.execute(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Only results with request code 100 that carry a data intent are parsed. Anything else is
        // reported as the POS app having stopped, and the method returns before posClient is used.
        if (data == null || requestCode != 100){

            ServiceDialogs.showDismissDialog(this, "Error: unknown", "Square Point of Sale was uninstalled or stopped working", null);
            return;
        }

        // React to the data within the returned intent.
        if (resultCode == Activity.RESULT_OK) {
            // Request was successful!
            com.squareup.sdk.pos.ChargeRequest.Success success = posClient.parseChargeSuccess(data);

            // Display the returned IDs for client payment ID and server transaction ID.
            ServiceDialogs.showDismissDialog(this, "Success", "Client transaction ID: " + success.clientTransactionId, null);

            // Each ID goes on its own line, joined with "\n", so the label shows three lines.
            ArrayList<String> results = new ArrayList<>();
            results.add("Transaction ID   : " + success.clientTransactionId);
            results.add("Request Metadata : " + success.requestMetadata);
            results.add("Server Trx  ID   : " + success.serverTransactionId);

            TextView tb = findViewById(R.id.lbl);
            tb.setText(TextUtils.join("\n", results));
        } else {
            // Payment was unsuccessful.
            com.squareup.sdk.pos.ChargeRequest.Error error = posClient.parseChargeError(data);

            // The dialog title glues the error code straight after "Error", with no separator.
            ServiceDialogs.showDismissDialog(this, "Error" + error.code, "Client transaction ID: " + error.debugDescription, null);

            // Guarded because paymentRequest is set only once startPayment has run in this
            // activity instance.
            if (paymentRequest != null)
                paymentRequest.openPendingUrl(getApplicationContext());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_square_payment);

        // Extract the payment metadata used in the checkout request.
        Intent intent = getIntent();
        // Falls back to 0 when the "amount" extra is missing.
        amount = intent.getIntExtra("amount", 0);
        note = intent.getStringExtra("note");

        // Initialize the API client with the application's ID.
        posClient =  com.squareup.sdk.pos.PosSdk.createClient(this, AppConfig.getSquareAppId());

        // Start the Square Point Of Sale app from this application's checkout button.
        findViewById(R.id.button)
            .setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    startPayment(v);
                }
            });
    }
}
