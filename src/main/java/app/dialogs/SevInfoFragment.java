/*
 * Shows product and certificate details for one SEV in a modal dialog with a single Close button.
 * The SEV's key, name and value travel in the fragment arguments, and onCreate rebuilds sevInfo
 * from them, so arguments must be set before onCreate runs. populateViews loads stored product
 * data by the SEV key and fills the model, id, serial and version lines, using "???" when nothing
 * is stored. An expiry line is shown only when a mandataire uid and a matching certificate both
 * exist.
 */
package app.dialogs;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import app.config.LayoutIds;
import app.config.ResourceIds;
import app.config.StyleRes;
import app.core.CertificateKeyStore;
import app.core.DateUtils;
import app.db.MandataireDao;
import app.db.SevInfoDao;

import com.pelterix.common.sev.types.NamedValue;
import com.pelterix.common.sev.types.ProductInfo;

import java.security.cert.X509Certificate;

import app.config.IdRes;

import ui.dialogs.BaseDialogFragment;

/**
 * Modal dialog showing the SEV information
 */
public class SevInfoFragment extends BaseDialogFragment
{
    TextView modelText;
    View container;
    TextView versionText;
    TextView ownerText;
    TextView idText;
    TextView serialText;
    TextView expiryText;

    /**
     * Rebuilt from the arguments in onCreate rather than kept from the constructor.
     */
    NamedValue sevInfo;

    /**
     * No-argument constructor for recreation by the FragmentManager, which restores the saved
     * arguments that onCreate reads.
     */
    public SevInfoFragment()
    {
        super();
    }

    /**
     * Construct SEV info dialog; its key, name and value go into the arguments so a recreated
     * dialog shows the same SEV
     */

    public SevInfoFragment(NamedValue sevInfo)
    {
        super();
        Bundle args = new Bundle();
        args.putString("key", sevInfo.key);
        args.putString("name", sevInfo.name);
        args.putString("value", sevInfo.value);
        setArguments(args);
    }

    /**
     * Show the fragment
     */

    public static SevInfoFragment newInstance(NamedValue sevInfo, FragmentActivity fm)
    {
        DialogFragment fragment = new SevInfoFragment(sevInfo);
        // Not cancelable: only the Close button dismisses it.
        fragment.setCancelable(false);

        return (SevInfoFragment) showFragment(fragment, fm);
    }

    /*******************************************************************************************
     * E V E N T S
     *******************************************************************************************/

    /**
     * [Close] button click handler
     */

    private void onCloseClicked(View view)
    {
        dismiss();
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
        view.findViewById(IdRes.cancelButton).setOnClickListener((v) -> this.onCloseClicked(v));
        modelText = (TextView) view.findViewById(IdRes.modelText);
        container = view.findViewById(IdRes.sevDetailsLayout);
        versionText = (TextView) view.findViewById(IdRes.versionText);
        ownerText = (TextView) view.findViewById(IdRes.sevNameText);
        idText = (TextView) view.findViewById(IdRes.sevIdText);
        serialText = (TextView) view.findViewById(IdRes.serialNumberText);
        expiryText = (TextView) view.findViewById(IdRes.expiryDateText);
    }

    @Override
    protected void populateViews()
    {
        // Looks up stored product details by the SEV key; a null result means none are stored.
        ProductInfo productInfo = SevInfoDao.loadSevInfo(sevInfo.key, getContext());

        if ( productInfo != null )
        {
            modelText.setText(productInfo.getProductCode());
            container.setVisibility(View.VISIBLE);

            idText.setText("SEV ID : " + productInfo.getBarcode());
            serialText.setText("SN : " + productInfo.getUnit());
            versionText.setText("SEV Version : " + productInfo.getNotes());
        }
        else {
            // Without product data the details container is hidden and each line shows "???" in
            // place of a value.
            container.setVisibility(View.GONE);

            idText.setText("SEV ID : ???");
            serialText.setText("SN : ???");
            versionText.setText("SEV Version : ???");
        }

        ownerText.setText(sevInfo.name);

        String uid = MandataireDao.getMandataireUid(getContext());

        // isEmpty is true for null and for "", so without a mandataire uid no certificate lookup
        // happens and expiryText keeps its layout visibility.
        if ( !TextUtils.isEmpty(uid) )
        {
            X509Certificate cert = CertificateKeyStore.getCertificate(sevInfo.key, uid);

            if ( cert != null )
            {
                // The expiry is the certificate's notAfter formatted as yyyy-MM-dd inside the
                // certificate_expiry string.
                expiryText.setText(getResources().getString(ResourceIds.certificate_expiry,
                        DateUtils.formatDate("yyyy-MM-dd", cert.getNotAfter())));

                expiryText.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void configureWindow() { }

    @Override
    protected int getLayoutId()
    {
        return LayoutIds.dialog_sev_info;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Needs non-null arguments: the one-argument constructor sets them, and recreation
        // restores them.
        sevInfo = new NamedValue(args.getString("key"), args.getString("name"), args.getString("value"));
        setStyle(0, StyleRes.DialogStyle);
    }
}
