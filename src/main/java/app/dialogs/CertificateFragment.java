/*
 * Shows one SEV's certificate for a user in a modal dialog and lets the user confirm a replace or
 * revoke request, which it hands to a listener. newInstance looks the SEV up by id and shows the
 * dialog. bindViews wires the buttons, and populateViews fills the header, user name and validity
 * lines from the fields that bindViews sets, so it needs bindViews to have run first. Replace and
 * Revoke do not act at once: they swap actionLayout for confirmLayout and record pendingAction.
 * Only the confirm button passes that choice to the listener and closes the dialog, while Back
 * swaps the layouts back.
 */
package app.dialogs;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.config.IdRes;
import app.config.LayoutIds;
import app.config.ResourceIds;
import app.config.StyleRes;
import app.core.CertificateKeyStore;
import app.core.DateUtils;
import app.core.LoginPrefs;
import app.db.MandataireDao;
import app.db.RevenuAgencyDao;

import com.pelterix.common.sev.types.NamedValue;
import com.pelterix.common.sev.types.Operation;
import com.pelterix.common.types.Session;

import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import ui.dialogs.BaseDialogFragment;

/**
 * Modal dialog showing the SEV certificate details with
 * replace / revoke actions
 */
public class CertificateFragment extends BaseDialogFragment
{
    /**
     * Receives the confirmed choice; performPendingAction calls it before the dialog is dismissed.
     */
    public interface CertificateActionListener
    {
        void onReplace();

        void onRevoke();
    }

    /*******************************************************************************************
     * C O N T E N T
     *******************************************************************************************/

    View actionLayout;
    View confirmLayout;
    TextView headerText;
    TextView userText;
    TextView validFromText;
    TextView validUntilText;
    TextView remainingText;
    TextView messageText;
    Button cancelButton;
    Button revokeButton;
    Button replaceButton;
    Button confirmButton;
    Button backButton;
    /**
     * Null until a confirm view has been shown, then "replace" or "revoque"; resetView leaves it
     * as it is, and the next Replace or Revoke click overwrites it.
     */
    String pendingAction = null;

    /**
     * SEV record whose name heads the dialog and whose key selects the certificate in
     * populateViews.
     */
    NamedValue sevInfo;
    CertificateActionListener actionListener;
    /**
     * Identifies the certificate owner in the key store and is compared, ignoring case, with the
     * session path to decide whether the session's name can be shown.
     */
    String userId;

    /**
     * Construct certificate dialog
     */

    public CertificateFragment(NamedValue sevInfo, String userId, CertificateActionListener listener)
    {
        super();
        this.sevInfo = sevInfo;
        this.userId = userId;
        this.actionListener = listener;
    }

    /**
     * Show the fragment
     */

    public static CertificateFragment newInstance(
            String sevId, String userId, CertificateActionListener listener, FragmentActivity fm)
    {
        // The activity is passed as the context for the lookup by SEV id.
        NamedValue sevInfo = RevenuAgencyDao.findRevenuAgency(sevId, fm);
        CertificateFragment fragment = new CertificateFragment(sevInfo, userId, listener);
        // Not cancelable, so the dialog closes only through Cancel or a confirmed action, not by
        // back press or a touch outside it.
        fragment.setCancelable(false);

        // showFragment's result is cast back to this type for the caller.
        return (CertificateFragment) showFragment(fragment, fm);
    }

    /*******************************************************************************************
     * E V E N T S
     *******************************************************************************************/

    /**
     * [Cancel button] click handler
     */

    private void onCancelClicked(View view)
    {
        dismiss();
    }

    /**
     * [Replace] button click handler
     */

    private void onReplaceClicked(View view)
    {
        showReplaceConfirm();
    }

    /**
     * [Revoke] button click handler
     */

    private void onRevokeClicked(View view)
    {
        showRevokeConfirm();
    }

    /**
     * [Confirm] button click handler
     */

    private void onConfirmClicked(View view)
    {
        performPendingAction();
    }

    /**
     * [Back] button click handler
     */

    private void onBackClicked(View view)
    {
        resetView();
    }
    
    /**
     * Reset view to the initial state
     */
    
    private void resetView()
    {
        // Clears the confirmation text, so the next confirm view shows only the message that
        // showReplaceConfirm or showRevokeConfirm sets.
        messageText.setText("");

        confirmLayout.setVisibility(View.GONE);
        actionLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Execute the pending action
     */

    private void performPendingAction()
    {
        // Matches the exact strings stored by showRevokeConfirm and showReplaceConfirm; any other
        // value calls neither listener method, but the dialog still closes.
        if ( pendingAction.equals("revoque") )
            actionListener.onRevoke();

        else if ( pendingAction.equals("replace") )
            actionListener.onReplace();

        // Runs after the listener, so the listener is called while the dialog is still shown.
        dismiss();
    }

    /**
     * Show confirmation view for replace action
     */

    private void showReplaceConfirm()
    {
        messageText.setText(ResourceIds.confirm_replace_certificate);

        actionLayout.setVisibility(View.GONE);
        confirmLayout.setVisibility(View.VISIBLE);

        // Stored after the layouts switch; performPendingAction matches this exact string.
        pendingAction = "replace";
    }

    /**
     * Show confirmation view for revoke action
     */

    private void showRevokeConfirm()
    {
        messageText.setText(ResourceIds.confirm_revoke_certificate);

        actionLayout.setVisibility(View.GONE);
        confirmLayout.setVisibility(View.VISIBLE);

        pendingAction = "revoque";
    }


    /***********************************************************************************************
     * U T I L S
     ***********************************************************************************************/

    /**
     * Bind display elements to change values & events
     */

    @Override
    protected void bindViews(View view)
    {
        // Each view is looked up once here, and the click lambdas below call back into this
        // fragment, which reads these fields.
        actionLayout = view.findViewById(IdRes.actionLayout);
        confirmLayout = view.findViewById(IdRes.confirmLayout);
        headerText = (TextView) view.findViewById(IdRes.sevNameText);
        userText = (TextView) view.findViewById(IdRes.userNameText);
        validFromText = (TextView) view.findViewById(IdRes.validFromText);
        validUntilText = (TextView) view.findViewById(IdRes.expiryDateText);
        remainingText = (TextView) view.findViewById(IdRes.remainingDaysText);
        messageText = (TextView) view.findViewById(IdRes.confirmMessageText);
        cancelButton = (Button) view.findViewById(IdRes.cancelButton);
        revokeButton = (Button) view.findViewById(IdRes.revokeButton);
        replaceButton = (Button) view.findViewById(IdRes.replaceButton);

        cancelButton.setOnClickListener((v) -> this.onCancelClicked(v));
        replaceButton.setOnClickListener((v) -> this.onReplaceClicked(v));
        revokeButton.setOnClickListener((v) -> this.onRevokeClicked(v));

        // Yes and No drive the second step: Yes runs the pending action, No returns to the action
        // buttons.
        confirmButton = (Button) view.findViewById(IdRes.yesButton);
        backButton = (Button) view.findViewById(IdRes.noButton);

        confirmButton.setOnClickListener((v) -> this.onConfirmClicked(v));
        backButton.setOnClickListener((v) -> this.onBackClicked(v));
    }

    /**
     * Populate dialog's views with data
     */

    @Override
    protected void populateViews()
    {
        // Wraps the SEV name in asterisks, e.g. a name NAME shows as "** NAME **".
        headerText.setText("** " + sevInfo.name + " **");

        try {
            // The user line prefers the stored mandataire's name; with none stored it falls back
            // to the login session.
            Operation mandataire = MandataireDao.getMandataire(getContext());

            if ( mandataire != null ) userText.setText(mandataire.name);

            else {
                Session loginResponse = LoginPrefs.getInstance(getContext()).getLoginResponse();

                // The session name is shown only when userId equals the session path with case
                // ignored, e.g. "AB12" matches "ab12"; otherwise the line is hidden.
                if ( userId.equalsIgnoreCase(loginResponse.path) )
                    userText.setText(loginResponse.options.name);
                else
                    userText.setVisibility(View.GONE);
            }
        }
        catch (Exception e) {
            // Any exception from either lookup is logged under the tag "PosApp" and only hides the
            // user line, so the dates below are still filled.
            Log.e("PosApp", null, e);
            userText.setVisibility(View.GONE);
        }

        // Show certificate information
        X509Certificate cert = CertificateKeyStore.getCertificate(sevInfo.key, userId);

        // With no certificate for this key and user, the three date lines keep whatever text the
        // layout gives them.
        if ( cert != null )
        {
            // Valid From
            validFromText.setText(getString(
                    ResourceIds.certificate_valid_from,
                    DateUtils.formatIsoMinute(cert.getNotBefore())));

            // Valid Until
            Date validUntil = cert.getNotAfter();

            validUntilText.setText(getString(
                    ResourceIds.certificate_valid_until,
                    DateUtils.formatIsoMinute(validUntil)));

            // Remaining days
            Date today = new Date();
            // Milliseconds from now until notAfter; negative once the certificate has expired.
            long timeDelta = validUntil.getTime() - today.getTime();
            // DAYS.convert truncates toward zero: 36 hours left gives 1, 12 hours left gives 0,
            // and 36 hours past expiry gives -1.
            long remaingDays = TimeUnit.DAYS.convert(timeDelta, TimeUnit.MILLISECONDS);

            remainingText.setText(getString(ResourceIds.certificate_days_remaining, remaingDays));
        }
    }

    /*******************************************************************************************
     * B O I L E R P L A T E   C O D E
     *******************************************************************************************/

    @Override
    protected int getLayoutId()
    {
        return LayoutIds.dialog_certificate;
    }

    /**
     * Empty override: nothing about the window is changed here.
     */
    @Override
    protected void configureWindow()
    {
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Style 0 is DialogFragment.STYLE_NORMAL, so only the theme is replaced with DialogStyle.
        setStyle(0, StyleRes.DialogStyle);
    }
}
