/*
 * Checks whether a company can be used with a backend and returns its validity together with a
 * string resource id for the message. showMessage looks up the agency name, places it in that
 * message and shows it in a confirm dialog.
 */
package app.billing.sales;

import android.content.Context;
import android.content.res.Resources;

import androidx.fragment.app.FragmentActivity;

import app.config.ResourceIds;
import app.core.CertificateKeyStore;
import app.db.RevenuAgencyDao;
import app.db.SevInfoDao;

import com.pelterix.common.sev.types.Operation;

import ui.dialogs.ServiceDialogs;

public class ValidationResult {					
	private boolean valid;
	private int messageId;

	private ValidationResult(boolean valid, int message) {
		this.valid = valid;
		messageId = message;
	}	
		
	/**
	 * The checks run in order: a missing backend, then an empty companyId, which passes with id
	 * -1, then device attachment, key, and certificate.
	 */
	public static ValidationResult validate(String companyId, Operation backend, Context ctx) {
		if (backend==null)
			return new ValidationResult(false, ResourceIds.mandataireMissing);

		if (companyId == null || companyId.isEmpty())
			return new ValidationResult(true, -1);

		if (!SevInfoDao.checkAttachedToDevice(companyId, ctx))
			return new ValidationResult(false, ResourceIds.agencyNotRegistered);

		if (!CertificateKeyStore.hasKey(companyId, backend.id))
			return new ValidationResult(false, ResourceIds.agencyNotRegistered);
		
		if (CertificateKeyStore.getCertificate(companyId, backend.id)==null)			
			return new ValidationResult(false, ResourceIds.certificateMissing);

		return new ValidationResult(true, -1);
	}

	public void showMessage(String op, ServiceDialogs.ChoiceCallback callback, FragmentActivity activity) {
		String agentName = RevenuAgencyDao.findRevenuAgency(op, activity).name;
		ServiceDialogs.showConfirmDialog(activity, agentName, formatMessage(agentName, activity.getResources()), callback);
	}
	
	/**
	 * The resource string must hold one %s, which gets the agency name.
	 */
	public String formatMessage(String format, Resources rs) {
		return String.format(rs.getString(messageId), format);
	}

	public boolean isValid() {
		return valid;
	}
}
