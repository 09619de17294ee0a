/*
 * Card that shows a receipt's reference, terminal name, operator name and an optional discount
 * line, with colours taken from the receipt's text. On inflation, if the context is an
 * AppCompatActivity and the layout has a toolbar, that toolbar becomes the activity's support
 * action bar with its title hidden. setCallSupplierInfo fills every label on each call.
 */
package com.pelterix.hyprapro.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.pelterix.common.types.ReceiptInfo;
import com.pelterix.hyprapro.R;

public class CallInfoView extends LinearLayout {
    View rootView;

    public CallInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = inflater.inflate(R.layout.view_call_info, this, true);

        // A wrapped context fails this check, and the toolbar setup is then skipped.
        if (context instanceof AppCompatActivity) {
            setup((AppCompatActivity)context);
        }
    }

    private void setup(AppCompatActivity activity) {
        // Searches this view's own inflated hierarchy, so the toolbar must be in view_call_info.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            activity.setSupportActionBar(toolbar);

            ActionBar appBar = activity.getSupportActionBar();
            if (appBar != null) {
                appBar.setDisplayShowTitleEnabled(false);
            }
        }
    }

    public void setCallSupplierInfo(ReceiptInfo callSupplierInfo) {
        View bgView = (View)rootView.findViewById(R.id.pnl_call_supplier);
        TextView callSupplierLabel = (TextView)rootView.findViewById(R.id.lbl_call_supplier);
        callSupplierLabel.setText(callSupplierInfo.reference);

        TextView supplierLabel = (TextView)rootView.findViewById(R.id.lbl_price);
        supplierLabel.setText(callSupplierInfo.terminalName);

        if (callSupplierInfo.text != null) {
            // Parts are hex colours without the leading '#'. One part sets the background; two or
            // more also set the label text colour, and extra parts are ignored. Example: "FF0000"
            // becomes "#FF0000". Color.parseColor throws IllegalArgumentException on a malformed
            // part.
            String[] colorInfo = callSupplierInfo.splitText();
            switch (colorInfo.length) {
                case 0: {
                    break;
                }
                case 1: {
                    bgView.setBackgroundColor(Color.parseColor("#" + colorInfo[0]));
                    break;
                }
                default: {
                    bgView.setBackgroundColor(Color.parseColor("#" + colorInfo[0]));

                    int textColor = Color.parseColor("#" + colorInfo[1]);
                    callSupplierLabel.setTextColor(textColor);
                    callSupplierLabel.setTextColor(textColor);
                }
            }
        }

        // Because inflate attached to this view, rootView is this view itself, so these lookups
        // search the same tree as the rootView ones above.
        TextView serviceLabel = (TextView)findViewById(R.id.lbl_service);
        serviceLabel.setText(callSupplierInfo.operatorName);

        TextView discountLabel = (TextView)findViewById(R.id.lbl_discount);
        // Any non-zero value, negatives included, shows the line. Example: 10 is shown as "10"
        // followed directly by the discount text.
        if (callSupplierInfo.width != 0) {
            discountLabel.setVisibility(View.VISIBLE);
            discountLabel.setText(callSupplierInfo.width + getResources().getString(R.string.msg_discount_onorder));
        } else {
            discountLabel.setVisibility(View.GONE);
        }
    }
}
