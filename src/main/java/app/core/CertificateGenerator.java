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

/**
 * Creates a new EC key pair and a certificate for it. The results live on this instance until the
 * next generate call replaces them.
 */
public class CertificateGenerator {

    private uc.a_2 certificate;
    private KeyPair keyPair;

    /**
     * Adds an attribute only for a non-null map entry. A field that is absent is left out, not
     * written as an empty value.
     */
    private jc.c_2 buildSubject(Map<String, String> params) {
        jc.d_2 builder = new jc.d_2(jc.c_2.s());
        String value;

        value = params.get("CommonName");
        if (value != null) {
            builder.b(kc.b_2.g, value);
        }

        value = params.get("Organization");
        if (value != null) {
            builder.b(kc.b_2.d, value);
        }

        value = params.get("OrganizationUnit");
        if (value != null) {
            builder.b(kc.b_2.e, value);
        }

        value = params.get("GivenName");
        if (value != null) {
            builder.b(kc.b_2.n, value);
        }

        value = params.get("Locality");
        if (value != null) {
            builder.b(kc.b_2.k_2, value);
        }

        value = params.get("State");
        if (value != null) {
            builder.b(kc.b_2.l, value);
        }

        value = params.get("Country");
        if (value != null) {
            builder.b(kc.b_2.c, value);
        }

        value = params.get("Surname");
        if (value != null) {
            builder.b(kc.b_2.m, value);
        }

        return builder.c();
    }

    /**
     * Reads keyPair for both the signer and the public key, so keyPair must already be set.
     * generate assigns it just before calling this.
     */
    private uc.a_2 buildCertificate(Map<String, String> params) throws IOException, NoSuchAlgorithmException {
        EcdsaContentSigner signer = new EcdsaContentSigner(keyPair.getPrivate(), "SHA256withECDSA");

        uc.b_2 builder = new vc.a_2(buildSubject(params), keyPair.getPublic());

        lc.f_2 extensions = new lc.f_2();
        extensions.a(lc.d_2.u, false, new lc.b_2(false));

        lc.h_2 keySize = new lc.h_2(192);
        extensions.a(lc.d_2.q, false, keySize);

        lc.c_2 flags = new lc.c_2(lc.g_2.v);
        extensions.a(lc.d_2.I, true, flags);

        lc.i_2 status = new oc.a_2().c(keyPair.getPublic());
        extensions.a(lc.d_2.p, false, status);
        builder.a(ic.d_2.h0, extensions.c());

        return builder.b(signer);
    }

    /**
     * Named curve secp256r1 (NIST P-256), seeded from a new SecureRandom on each call.
     */
    private KeyPair generateKeyPair() throws InvalidAlgorithmParameterException, NoSuchAlgorithmException {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
        generator.initialize(new ECGenParameterSpec("secp256r1"), new SecureRandom());
        return generator.genKeyPair();
    }

    public void generate(String commonName, String organization, String organizationUnit, String city,
                         String country, String state, String locality, String surname) throws IOException, InvalidAlgorithmParameterException, NoSuchAlgorithmException {

        // Cleared first so that if key or certificate creation throws, both getters return null
        // rather than results from an earlier run.
        certificate = null;
        keyPair = null;

        // Inserts at position 1, the highest preference, and only while no provider named "SC" is
        // registered. Repeated calls therefore skip the insertion.
        Provider provider = Security.getProvider("SC");
        if (provider == null) {
            Security.insertProviderAt(new rc.a_2(), 1);
        }

        // Every argument must be non-null. Hashtable.put throws NullPointerException on a null
        // value, so the null checks in buildSubject never see one from here.
        Map<String, String> params = new Hashtable<>();
        params.put("CommonName", commonName);
        params.put("Organization", organization);
        params.put("OrganizationUnit", organizationUnit);
        params.put("Locality", locality);
        params.put("GivenName", city);
        params.put("State", state);
        params.put("Country", country);
        params.put("Surname", surname);

        // Order matters: buildCertificate reads keyPair.
        keyPair = generateKeyPair();
        certificate = buildCertificate(params);
    }

    /**
     * Returns null if generate has not completed or encoding fails. Errors are logged, never
     * thrown.
     */
    public String getPemCertificate() {

        if (certificate == null)
            return null;

        try {
            zc.b_2 holder = new zc.b_2("", certificate.a());
            StringWriter _string = new StringWriter();
            sc.a_2 writer = new sc.a_2(_string);
            writer.b(holder);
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
            Log.e("FleetApp", null, e);
        }
        return null;
    }

    /**
     * Returns a key only when the last generate produced both the key and the certificate.
     */
    public KeyPair getKeyPair() {

        if (certificate == null)
            return null;
        if (keyPair == null)
            return null;
        return keyPair;
    }

    /**
     * Buffers the bytes to sign in memory and signs them all in one pass in b(). The buffer is
     * never reset, so each instance serves one certificate.
     */
    private static class EcdsaContentSigner implements tc.a_2 {

        private String algorithm;
        private ByteArrayOutputStream buffer;
        private Signature signature;

        /**
         * Keys are lower-cased and the constructor lower-cases the requested name, so the lookup
         * in c() ignores case.
         */
        private static Map<String, lc.a_2> algorithms = new HashMap<>();

        static {
            algorithms.put(
                    "SHA256withECDSA".toLowerCase(),
                    new lc.a_2(new hc.n_2(mc.a_2.n.K())));
        }

        public EcdsaContentSigner(PrivateKey privateKey, String algorithm) {

            this.algorithm = algorithm.toLowerCase();
            try {
                buffer = new ByteArrayOutputStream();
                // getInstance receives the name as the caller spelled it. Only the lookup key is
                // lower-cased.
                signature = Signature.getInstance(algorithm);
                signature.initSign(privateKey);
            } catch (GeneralSecurityException e) {
                // Checked security failures become an unchecked IllegalArgumentException, and only
                // the message is kept.
                throw new IllegalArgumentException(e.getMessage());
            }
        }

        @Override
        public OutputStream a() {
            return buffer;
        }

        /**
         * Returns null after logging if signing fails.
         */
        @Override
        public byte[] b() {
            try {
                signature.update(buffer.toByteArray());
                return signature.sign();
            } catch (GeneralSecurityException e) {
                Log.e("FleetApp", null, e);
            }
            return null;
        }

        @Override
        public lc.a_2 c() {

            lc.a_2 identifier = algorithms.get(algorithm);

            if (identifier != null) {
                return identifier;
            }

            // Any name other than the single registered one ends up here.
            throw new IllegalArgumentException("Does not support algo: " + algorithm);
        }
    }
}
