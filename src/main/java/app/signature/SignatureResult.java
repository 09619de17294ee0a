package app.signature;

/**
 * What signing a transaction gives: the signature (Base64 of r||s), the text of its QR code and
 * the thumbprint of the certificate that signed it.
 */
public class SignatureResult {
    protected String signature;
    protected String qrCode;
    protected String thumbprint;

    public String getSignature() {
        return signature;
    }

    public String getQrCode() {
        return qrCode;
    }

    public String getThumbprint() {
        return thumbprint;
    }
}
