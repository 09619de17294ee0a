/*
 * Creates an EC key pair on the secp256r1 curve and a PKCS#10 certification request for it, signed
 * with SHA256withECDSA by a buffering ContentSigner. generate() must run first: it clears state,
 * registers the BouncyCastle provider if it is absent, and builds the subject, the key pair and
 * then the request. getPemCertificate() returns the request's DER encoding as one unbroken Base64
 * string, and getKeyPair() returns the matching keys. Both return null until a generate call has
 * fully succeeded, and each new generate call replaces the previous keys and request.
 */
package app.core;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringWriter;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.Signature;
import java.security.spec.ECGenParameterSpec;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.X500NameBuilder;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.ExtensionsGenerator;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.asn1.x509.SubjectKeyIdentifier;
import org.bouncycastle.asn1.x9.X9ObjectIdentifiers;
import org.bouncycastle.cert.jcajce.JcaX509ExtensionUtils;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openssl.jcajce.JcaPEMWriter;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.bouncycastle.pkcs.PKCS10CertificationRequestBuilder;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequestBuilder;
import org.bouncycastle.util.io.pem.PemObject;

public class CertificateGenerator {

    /**
     * Set last in generate, so a non-null value means keyPair holds the keys this request was
     * built from.
     */
    private PKCS10CertificationRequest certificate;
    private KeyPair keyPair;

    /**
     * Adds one RDN per non-null entry in a fixed order from CommonName to Surname, whatever the
     * map's order. Absent keys are left out of the name.
     */
    private X500Name buildSubject(Map<String, String> params) {
        X500NameBuilder builder = new X500NameBuilder(X500Name.getDefaultStyle());
        String value;

        value = params.get("CommonName");
        if (value != null) {
            builder.addRDN(BCStyle.CN, value);
        }

        value = params.get("Organization");
        if (value != null) {
            builder.addRDN(BCStyle.O, value);
        }

        value = params.get("OrganizationUnit");
        if (value != null) {
            builder.addRDN(BCStyle.OU, value);
        }

        value = params.get("GivenName");
        if (value != null) {
            builder.addRDN(BCStyle.GIVENNAME, value);
        }

        value = params.get("Locality");
        if (value != null) {
            builder.addRDN(BCStyle.L, value);
        }

        value = params.get("State");
        if (value != null) {
            builder.addRDN(BCStyle.ST, value);
        }

        value = params.get("Country");
        if (value != null) {
            builder.addRDN(BCStyle.C, value);
        }

        value = params.get("Surname");
        if (value != null) {
            builder.addRDN(BCStyle.SURNAME, value);
        }

        return builder.build();
    }

    private PKCS10CertificationRequest buildCertificate(Map<String, String> params) throws IOException, NoSuchAlgorithmException {
        // The signer takes the current private key, so generateKeyPair must have run before this
        // call.
        EcdsaContentSigner signer = new EcdsaContentSigner(keyPair.getPrivate(), "SHA256withECDSA");

        PKCS10CertificationRequestBuilder builder = new JcaPKCS10CertificationRequestBuilder(buildSubject(params), keyPair.getPublic());

        ExtensionsGenerator extensions = new ExtensionsGenerator();
        // BasicConstraints(false) marks the subject as not a certificate authority, and the
        // extension is non-critical.
        extensions.addExtension(Extension.basicConstraints, false, new BasicConstraints(false));

        KeyUsage keySize = new KeyUsage(192);
        extensions.addExtension(Extension.keyUsage, false, keySize);

        ExtendedKeyUsage flags = new ExtendedKeyUsage(KeyPurposeId.id_kp_clientAuth);
        // Extended key usage is the only extension marked critical, and it allows client
        // authentication only.
        extensions.addExtension(Extension.extendedKeyUsage, true, flags);

        // The subject key identifier is derived from the public key by JcaX509ExtensionUtils.
        SubjectKeyIdentifier status = new JcaX509ExtensionUtils().createSubjectKeyIdentifier(keyPair.getPublic());
        extensions.addExtension(Extension.subjectKeyIdentifier, false, status);
        // All extensions travel in one pkcs-9 extensionRequest attribute, which is where a PKCS#10
        // request carries requested extensions.
        builder.addAttribute(PKCSObjectIdentifiers.pkcs_9_at_extensionRequest, extensions.generate());

        // build() writes the request info into the signer's stream and then asks for the
        // signature, so the signer has seen the full content before it signs.
        return builder.build(signer);
    }

    private KeyPair generateKeyPair() throws InvalidAlgorithmParameterException, NoSuchAlgorithmException {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
        // A fresh SecureRandom seeds key generation on the named curve.
        generator.initialize(new ECGenParameterSpec("secp256r1"), new SecureRandom());
        return generator.genKeyPair();
    }

    public void generate(String commonName, String organization, String organizationUnit, String city,
                         String country, String state, String locality, String surname) throws IOException, InvalidAlgorithmParameterException, NoSuchAlgorithmException {

        // Clearing both first means a failure later in this method leaves the getters returning
        // null rather than stale values.
        certificate = null;
        keyPair = null;

        // Inserts at position 1, the highest preference, and only while no provider named "BC" is
        // registered. Repeated calls therefore skip the insertion.
        Provider provider = Security.getProvider("BC");
        if (provider == null) {
            Security.insertProviderAt(new BouncyCastleProvider(), 1);
        }

        // Hashtable rejects null values, so every argument must be non-null or put throws
        // NullPointerException. On this path the null checks in buildSubject therefore never skip
        // an entry.
        Map<String, String> params = new Hashtable<>();
        params.put("CommonName", commonName);
        params.put("Organization", organization);
        params.put("OrganizationUnit", organizationUnit);
        params.put("Locality", locality);
        // The city argument fills the GivenName attribute, and locality fills Locality.
        params.put("GivenName", city);
        params.put("State", state);
        params.put("Country", country);
        params.put("Surname", surname);

        // The key pair must exist before buildCertificate, which signs with its private key and
        // embeds its public key.
        keyPair = generateKeyPair();
        certificate = buildCertificate(params);
    }

    public String getPemCertificate() {

        if (certificate == null)
            return null;

        try {
            PemObject holder = new PemObject("", certificate.getEncoded());
            StringWriter _string = new StringWriter();
            JcaPEMWriter writer = new JcaPEMWriter(_string);
            writer.writeObject(holder);
            writer.close();
            _string.close();

            // Only the encoded body is returned: empty PEM header/footer and line breaks are stripped
            return _string
                    .toString()
                    .replace("-----BEGIN -----", "")
                    .replace("-----END -----", "")
                    .replace("\r", "")
                    .replace("\n", "");
        } catch (Exception e) {
            // Any encoding or write failure is logged and null is returned, as it is when no
            // request exists.
            Log.e("FleetApp", null, e);
        }
        return null;
    }

    public KeyPair getKeyPair() {

        // Keys are returned only once a request exists. If buildCertificate throws after
        // generateKeyPair succeeded, keyPair is set but certificate is null, so this still returns
        // null.
        if (certificate == null)
            return null;
        if (keyPair == null)
            return null;
        return keyPair;
    }

    /**
     * Buffers the bytes to sign in memory and signs them all in one pass in getSignature(). The buffer is
     * never reset, so each instance serves one certificate.
     */
    private static class EcdsaContentSigner implements ContentSigner {

        private String algorithm;
        private ByteArrayOutputStream buffer;
        private Signature signature;

        /**
         * Keys are lower-cased and the constructor lower-cases the requested name, so the lookup
         * in getAlgorithmIdentifier() ignores case.
         */
        private static Map<String, AlgorithmIdentifier> algorithms = new HashMap<>();

        static {
            algorithms.put(
                    "SHA256withECDSA".toLowerCase(),
                    new AlgorithmIdentifier(new ASN1ObjectIdentifier(X9ObjectIdentifiers.ecdsa_with_SHA256.getId())));
        }

        /**
         * The lower-cased name is kept for the identifier lookup, while Signature.getInstance
         * receives the name as given. Any key or algorithm error becomes an
         * IllegalArgumentException carrying only the original message.
         */
        public EcdsaContentSigner(PrivateKey privateKey, String algorithm) {

            this.algorithm = algorithm.toLowerCase();
            try {
                buffer = new ByteArrayOutputStream();
                signature = Signature.getInstance(algorithm);
                signature.initSign(privateKey);
            } catch (GeneralSecurityException e) {
                throw new IllegalArgumentException(e.getMessage());
            }
        }

        @Override
        public OutputStream getOutputStream() {
            return buffer;
        }

        @Override
        public byte[] getSignature() {
            try {
                // The whole buffer is fed to the signature in one update. A signing failure is
                // logged and null is returned.
                signature.update(buffer.toByteArray());
                return signature.sign();
            } catch (GeneralSecurityException e) {
                Log.e("FleetApp", null, e);
            }
            return null;
        }

        @Override
        public AlgorithmIdentifier getAlgorithmIdentifier() {

            // Only SHA256withECDSA is registered, so any other name reaches the exception below.
            AlgorithmIdentifier identifier = algorithms.get(algorithm);

            if (identifier != null) {
                return identifier;
            }

            throw new IllegalArgumentException("Does not support algo: " + algorithm);
        }
    }
}
