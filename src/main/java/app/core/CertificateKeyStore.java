/*
 * Keeps certificates and a private key in the Android keystore and uses them to sign and encrypt.
 * storeCertificates parses two PEM certificates. It saves the first as a certificate entry under
 * the "PSI" alias, and the private key, with the second certificate as its one-element chain,
 * under the caller's alias. getCertificate, hasKey and deleteKey look those aliases up again,
 * signData signs with the stored key, and encryptRsa encrypts with the PSI certificate's public
 * key. Every alias comes from keyAlias, so writers and readers must pass the same identifier and
 * prefix.
 */
package app.core;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Security;
import java.security.Signature;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import javax.crypto.Cipher;

public class CertificateKeyStore {

    private static final String LINE_SEPARATOR = System.getProperty("line.separator");

    /**
     * Returns null for an expired certificate, just as for a missing alias or any error, so
     * callers cannot tell these cases apart.
     */
    public static X509Certificate getCertificate(String identifier, String prefix) {
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);

            X509Certificate certificate = (X509Certificate) keyStore.getCertificate(keyAlias(identifier, prefix));
            if (certificate != null) {
                Date now = new Date();
                return now.after(certificate.getNotAfter()) ? null : certificate;
            }
        }
        catch (Exception ex) {
            Log.e("PosApp", null, ex);
        }
        return null;
    }

    /**
     * True whenever the alias exists, whatever kind of entry it holds; a keystore error is logged
     * and gives false.
     */
    public static boolean hasKey(String identifier, String prefix) {
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null, null);
            return keyStore.containsAlias(keyAlias(identifier, prefix));
        }
        catch (Exception ex) {
            Log.e("PosApp", null, ex);
        }
        return false;
    }

    /**
     * Hashes the whole DER encoding with SHA-1 and returns 40 lowercase hex characters; each byte
     * is masked to 0..255 and a single digit is zero-padded, so 0x0A becomes "0a" rather than "a".
     */
    public static String getThumbprint(X509Certificate cert) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA1");
            byte[] publicKey = md.digest(cert.getEncoded());
            StringBuffer hexString = new StringBuffer();
            for (int i=0; i < publicKey.length; i++) {
                String appendString = Integer.toHexString(0xFF & publicKey[i]);
                if(appendString.length()==1)
                    hexString.append("0");
                hexString.append(appendString);
            }
            return hexString.toString();
        }
        catch (NoSuchAlgorithmException  | CertificateEncodingException ex) {
            Log.e("PosApp", null, ex);
            return null;
        }
    }

    static public boolean deleteKey(String identifier, String prefix) {
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);

            keyStore.deleteEntry(keyAlias(identifier, prefix));
            return true;
        }
        catch (Exception ex) {
            Log.e("PosApp", null, ex);
        }
        return false;
    }

    /**
     * Both PEM strings are parsed before the keystore is opened, so a malformed certificate
     * returns null without writing anything. The PSI certificate goes under keyAlias(identifier,
     * "PSI"), where encryptRsa reads it. If setKeyEntry then fails, that entry stays and null is
     * returned.
     */
    static public Hashtable<String, X509Certificate> storeCertificates(String identifier, String prefix, PrivateKey privateKey, String psiPEM, String sevPEM) {

        InputStream is = null;
        try {
            Hashtable<String, X509Certificate> result = new Hashtable<>();
            CertificateFactory certFactory = CertificateFactory.getInstance("X509");

            // PSI Certificate
            is = new ByteArrayInputStream(psiPEM.getBytes());
            X509Certificate psiCert = (X509Certificate) certFactory.generateCertificate(is);
            is.close();
            result.put("PSI", psiCert);

            // SEV Certificate
            is = new ByteArrayInputStream(sevPEM.getBytes());
            X509Certificate sevCert = (X509Certificate) certFactory.generateCertificate(is);
            is.close();
            result.put("SEV", sevCert);

            // Get the certificates keystore
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);

            // Import PSI Certficate
            keyStore.setCertificateEntry(keyAlias(identifier, "PSI"), psiCert);

            // Set the certificate entry on android keystore.
            X509Certificate chain[] = new X509Certificate[1];
            chain[0] = sevCert;
            keyStore.setKeyEntry(keyAlias(identifier, prefix), privateKey, "".toCharArray(), chain);

            return result;
        }
        catch(Exception ex) {
            Log.e("PosApp", null, ex);
            return null;
        }
        finally {
            // Covers a parse that threw before its own close call; closing a ByteArrayInputStream
            // twice has no effect.
            if  (is != null) {
                try {
                    is.close();
                }
                catch (Exception ex) {
                    // Ignore
                }
            }
        }
    }

    /**
     * Aliases without a certificate are skipped silently, and an empty keystore logs a single
     * line; each printed block ends with an empty line.
     */
    static public void logCertificates(String logTag) {
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);

            Enumeration<String> aliases = keyStore.aliases();
            if (!aliases.hasMoreElements()) {
                Log.i(logTag, "No Certificates found...");
                return;
            }

            while(aliases.hasMoreElements()) {
                String alias = aliases.nextElement();

                X509Certificate certificate = (X509Certificate) keyStore.getCertificate(alias);
                if (certificate != null) {

                    Log.i(logTag, "Alias : " + alias);
                    Log.i(logTag, "\t IssuerDN   : " + certificate.getIssuerDN().getName());
                    Log.i(logTag, "\t Valid from : " + DateUtils.formatDate("yyyy-MM-dd HH:mm:ss", certificate.getNotBefore()));
                    Log.i(logTag, "\t Expiration : " + DateUtils.formatDate("yyyy-MM-dd HH:mm:ss", certificate.getNotAfter()));

                    List<String> usages = certificate.getExtendedKeyUsage();
                    if (usages != null && usages.size()>0) {
                        Log.i(logTag, "\t Key Usage  : " + TextUtils.join(", ", usages));
                    }

                    Log.i(logTag, "\t Serial NB  : " + certificate.getSerialNumber().toString(16));
                    Log.i(logTag, "\t Subject DN : " + certificate.getSubjectDN().getName());
                    Log.i(logTag, "\t ThumbPrint : " + CertificateKeyStore.getThumbprint(certificate));
                    Log.i(logTag, "");
                }
            }
        }
        catch (Exception ex) {
            Log.e("PosApp", null, ex);
        }
    }

    // Compute a signature using the private key stored in the KeyStore
    static public String signData(String identifier, String prefix, String data) {
        try {
            // The provider registered as "SC" is removed from the process-wide list, and stays
            // removed after this method returns.
            if (Security.getProvider("SC") != null) {
                Security.removeProvider("SC");
            }

            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);

            KeyStore.Entry entry = keyStore.getEntry(keyAlias(identifier, prefix), null);
            // getEntry returns null for an unknown alias, which also fails this check, so a
            // missing key and an entry of another kind both give null.
            if (!(entry instanceof KeyStore.PrivateKeyEntry)) {
                Log.w("XXX", "Not an instance of a PrivateKeyEntry");
                return null;
            }

            KeyStore.PrivateKeyEntry privateKeyEntry= (KeyStore.PrivateKeyEntry) entry;

            Signature signature = Signature.getInstance("SHA256withECDSA");
            signature.initSign(privateKeyEntry.getPrivateKey());
            // Trimming first means " 123 " and "123" are signed as the same bytes.
            signature.update(data.trim().getBytes(StandardCharsets.UTF_8));

            // The DER output of sign() varies in length; after conversion the fixed 64 bytes
            // always encode to 88 Base64 characters.
            byte[] sig = signature.sign();

            // Convert DER signature to 64-byte signature RS
            byte[] signatureRS = EcdsaSignatureConverter.toRawSignature(sig);

            // Convert binary signature to base64 (easy use)
            return Base64.encodeToString(signatureRS, Base64.NO_WRAP);

        }
        catch (Throwable tr) {
            throw sneakyThrow(tr);
        }
    }

    /**
     * A non-empty identifier is joined to the prefix and upper-cased, so "shop1" and "sev" give
     * "SHOP1_SEV"; a null or empty identifier gives the prefix alone in lower case, such as "psi".
     */
    static private String keyAlias(String identifier, String prefix) {
        if (identifier != null && !identifier.isEmpty()) {
            return (String.format("%s_%s", identifier, prefix)).toUpperCase();
        }
        else {
            return prefix.toLowerCase();
        }
    }

    /**
     * PKCS#1 v1.5 padding takes 11 bytes of the block, so a 2048-bit key accepts at most 245 bytes
     * of text. A missing or expired PSI certificate makes getCertificate return null, and the
     * resulting NullPointerException is rethrown like any other failure.
     */
    public static String encryptRsa(String identifier, String clearText) {
        try {
            PublicKey publicKey = getCertificate(identifier, "PSI").getPublicKey();
            byte[] bytes = clearText.getBytes();
            Cipher cipher = Cipher.getInstance("RSA/None/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            byte[] encryptedBytes = cipher.doFinal(bytes);
            String encryptedString = Base64.encodeToString(encryptedBytes, Base64.NO_WRAP);
            return encryptedString;
        }
        catch (Throwable tr) {
            throw sneakyThrow(tr);
        }
    }

    /**
     * The %40s format left-pads with spaces, which replace turns into zeros, so serial 255 gives
     * 38 zeros then "FF"; a longer hex string is not shortened.
     */
    public static String getSerialHex(X509Certificate x509Certificate) {
        return String.format("%40s", x509Certificate.getSerialNumber().toString(16).toUpperCase()).replace(" ", "0");
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Call sites infer T as RuntimeException, so no throws clause is needed, and erasure makes
        // the cast unchecked, so the original Throwable is thrown as is. The method never returns;
        // its return type only lets callers write throw sneakyThrow(tr).
        throw (T) thrown;
    }
}
