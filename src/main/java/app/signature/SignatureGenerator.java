package app.signature;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Locale;

import app.core.CertificateKeyStore;

import com.pelterix.common.sev.types.InvoiceRecord;
import com.pelterix.common.sev.types.Line;

/**
 * Signs a transaction with the key of its mandataire (AndroidKeyStore alias "<agency>_<mandataire>",
 * SHA256withECDSA). The signed text joins, without separators: number, date, type, print mode,
 * print form, transaction mode, amount before taxes, each tax, total and the previous
 * transaction's signature, so each signature is chained to the one before it. The QR code is the
 * MEV web address with the same fields, the signature and the certificate thumbprint.
 */
public class SignatureGenerator extends SignatureResult {

    public SignatureGenerator(InvoiceRecord header, ArrayList<Line> taxes, String date, String printMode,
                              String mode, String lastSignature, String mevWebUrl) throws UnsupportedEncodingException {
        ArrayList<String> names = new ArrayList<>();
        ArrayList<String> values = new ArrayList<>();
        add(names, values, "no", header.formattedNumber);
        add(names, values, "dt", date);
        add(names, values, "tt", header.transactionType);
        add(names, values, "mi", printMode);
        add(names, values, "fi", header.shippingMethod);
        add(names, values, "mo", mode);
        add(names, values, "av", formatAmount(header.subtotal + header.tax));
        if (taxes != null) {
            for (Line tax : taxes) {
                add(names, values, "t" + tax.code, formatAmount(tax.value));
            }
        }
        add(names, values, "ap", formatAmount(header.discount));
        String previous = lastSignature != null ? lastSignature : "";

        this.signature = CertificateKeyStore.signData(header.payload, header.owner,
                TextUtils.join("", values) + previous);
        if (this.signature == null) {
            throw new IllegalStateException("no signing key for " + header.payload + "/" + header.owner);
        }
        X509Certificate certificate = CertificateKeyStore.getCertificate(header.payload, header.owner);
        this.thumbprint = certificate != null ? CertificateKeyStore.getThumbprint(certificate) : null;

        StringBuilder qr = new StringBuilder(mevWebUrl != null ? mevWebUrl : "");
        qr.append('?');
        for (int i = 0; i < names.size(); i++) {
            qr.append(names.get(i)).append('=').append(URLEncoder.encode(values.get(i), "UTF-8")).append('&');
        }
        qr.append("sig=").append(URLEncoder.encode(this.signature, "UTF-8"));
        qr.append("&em=").append(this.thumbprint != null ? this.thumbprint : "");
        this.qrCode = qr.toString();
    }

    private static void add(ArrayList<String> names, ArrayList<String> values, String name, String value) {
        names.add(name);
        values.add(value != null ? value : "");
    }

    private static String formatAmount(double amount) {
        return String.format(Locale.US, "%s%012.2f", amount >= 0 ? "+" : "-", Math.abs(amount));
    }
}
