/*
 * Lets the user draw a signature for the record named by the "ruid" extra and reports back to the
 * caller. It returns RESULT_OK after storing the drawing as SVG, or RESULT_CANCELED when the user
 * leaves. Callers start it through start() and read the outcome in their onActivityResult under
 * their own request code. The pad listener enables save and clear when a stroke is signed and
 * disables them when the pad is cleared. Toolbar navigation and the close button both go through
 * confirmExit, which asks before throwing away a non-empty pad.
 */
package com.pelterix.hyprapro.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.github.gcacace.signaturepad.views.SignaturePad;
import com.pelterix.common.types.StatusRecord;
import com.pelterix.hyprapro.R;

import app.database.SignatureStore;

import ui.dialogs.ServiceDialogs;

public class SignatureActivity extends BaseHyprActivity  {

    /**
     * Uses startActivityForResult so the caller learns whether a signature was stored; onCreate
     * reads the uid back under the same "ruid" key.
     */
    public static void start(Activity caller, String ruid, int requestCode) {
        Intent intent = new Intent(caller, SignatureActivity.class);
        intent.putExtra("ruid", ruid);
        caller.startActivityForResult(intent, requestCode);
    }

    SignaturePad signaturePad;
    String ruid;
    Button closeButton;
    Button saveButton;
    Button clearButton;

    private void onBackClicked(View v) {
        confirmExit();
    }

    private void onCloseClicked(View v) {
        confirmExit();
    }

    private void onSaveClicked(View v) {
        saveSignature();
    }

    private void onClearClicked(View v) {
        clearSignature();
    }

    private void clearSignature() {
        this.signaturePad.clear();
    }

    /**
     * Packs the record uid, the pad's SVG markup and the "SVG" format tag into a StatusRecord and
     * hands it to SignatureStore. RESULT_OK is set only after that call returns without throwing,
     * so the caller never sees OK for a failed store call.
     */
    private void saveSignature() {
        StatusRecord sr =new StatusRecord();
        sr.setup(this.ruid, this.signaturePad.getSignatureSvg(), "SVG");
        SignatureStore.saveSignature(sr, this);
        this.setResult(Activity.RESULT_OK);
        this.finish();
    }

    // Ask for confirmation before leaving with an unsaved signature
    private void confirmExit() {
        // The dialog appears only when strokes exist. Positive closes with RESULT_CANCELED and
        // drops the drawing; negative does nothing, so the user stays on the pad.
        if (!this.signaturePad.isEmpty()) {
            ServiceDialogs.showConfirmDialogRes(
                this,
                R.string.warning,
                R.string.signature_not_save,
                new ServiceDialogs.ChoiceCallback() {
                    @Override
                    public void onPositive() {
                        setResult(Activity.RESULT_CANCELED);
                        finish();
                    }
                    @Override
                    public void onNegative() {

                    }
                });
        }
        else {
            this.setResult(Activity.RESULT_CANCELED);
            this.finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The entry animation is set before inflating, so it applies to this activity's opening
        // transition.
        this.overridePendingTransition(R.anim.left_in, R.anim.left_out);
        setContentView(R.layout.activity_signature);
        Toolbar toolbar = this.setupToolbar();
        if (null != toolbar) {
            toolbar.setNavigationOnClickListener(v->onBackClicked(v));
        }
        ActionBar actionBar = this.getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        Intent intent=getIntent();
        // Without a launching intent there is no ruid to save against, so the screen closes before
        // any view is wired; no result is set, which leaves the default RESULT_CANCELED.
        if (null == intent) {
            finish();
            return;
        }

        this.ruid=intent.getStringExtra("ruid");

        this.closeButton=findViewById(R.id.btn_close);
        this.closeButton.setOnClickListener(v->onCloseClicked(v));
        this.saveButton=findViewById(R.id.btn_save);
        this.saveButton.setOnClickListener(v->onSaveClicked(v));
        this.clearButton=findViewById(R.id.btn_clear);
        this.clearButton.setOnClickListener(v->onClearClicked(v));

        signaturePad= findViewById(R.id.signature);
        // Ties button state to pad content: a clear, whether from the clear button or any other
        // pad reset, disables save again, so an emptied pad cannot be saved.
        signaturePad.setOnSignedListener(new SignaturePad.OnSignedListener() {
            @Override
            public void onSigned() {
                saveButton.setEnabled(true);
                clearButton.setEnabled(true);
            }

            @Override
            public void onClear() {
                saveButton.setEnabled(false);
                clearButton.setEnabled(false);

            }

            @Override
            public void onStartSigning() {
            }

        });

    }

}
