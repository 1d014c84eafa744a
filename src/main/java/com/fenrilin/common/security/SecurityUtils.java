/*
 * Converts security material between encoded forms: a DER certificate request is written as PEM
 * text, an RSA private key is read from PEM, and a secret key is built from BASE64. Failures from
 * the PEM, ASN.1, key factory and BASE64 layers are wrapped in XSecurityException, so callers
 * handle a single checked type. The class has no state, so its methods are independent of each
 * other and can be called in any order.
 */
package com.fenrilin.common.security;

import com.fenrilin.common.encoding.BASE64Decoder;
import com.fenrilin.common.encoding.BASE64Exception;
import com.fenrilin.common.security.crypto.SymmetricCipherAlgorithm;

import java.io.IOException;
import java.io.Reader;
import java.io.StringWriter;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.KeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPrivateCrtKeySpec;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.pkcs.RSAPrivateKeyStructure;
import org.bouncycastle.util.io.pem.PemObject;
import org.bouncycastle.util.io.pem.PemReader;
import org.bouncycastle.util.io.pem.PemWriter;

/**
 * Conversions of keys and certificate requests to and from their PEM and BASE64 forms.
 */
public final class SecurityUtils {
    /**
     * PEM labels, which appear in the BEGIN and END header lines.
     */
    private static final String CSR_PEM_TYPE = "CERTIFICATE REQUEST";
    private static final String PKCS1_RSA_PEM_TYPE = "RSA PRIVATE KEY";

    private SecurityUtils() {
        //prevent instantiation.
    }

    /**
     * The DER encoded certificate request as a PEM "CERTIFICATE REQUEST".
     */
    public static String csrToPEM(byte[] csr) throws XSecurityException {
        StringWriter sw = new StringWriter();
        PemWriter writer = new PemWriter(sw);
        try {
            writer.writeObject(new PemObject(CSR_PEM_TYPE, csr));
            // Closing flushes the PemWriter's buffer into the StringWriter; reading sw before this
            // could return incomplete text.
            writer.close();
        } catch (IOException e) {
            throw new XSecurityException("Error writing CSR as PEM.", e);
        }
        return sw.toString();
    }

    /**
     * Reads an RSA private key from PEM, either "RSA PRIVATE KEY" (PKCS#1) or "PRIVATE KEY" (PKCS#8).
     */
    public static PrivateKey privateKeyFromPEM(Reader reader) throws XSecurityException {
        try {
            // Only the first PEM object in the reader is read; null means none was found.
            PemObject pem = new PemReader(reader).readPemObject();
            if (pem == null) {
                throw new XSecurityException("No PEM object found.");
            }
            KeySpec spec;
            if (PKCS1_RSA_PEM_TYPE.equals(pem.getType())) {
                // PKCS#1 holds the bare RSA structure, so its CRT components are copied into a key
                // spec that the JCA key factory accepts.
                RSAPrivateKeyStructure rsa = new RSAPrivateKeyStructure(ASN1Sequence.getInstance(pem.getContent()));
                spec = new RSAPrivateCrtKeySpec(rsa.getModulus(), rsa.getPublicExponent(), rsa.getPrivateExponent(),
                        rsa.getPrime1(), rsa.getPrime2(), rsa.getExponent1(), rsa.getExponent2(), rsa.getCoefficient());
            } else {
                // Any other label is treated as PKCS#8. Content that is not PKCS#8 fails in
                // generatePrivate and is wrapped below.
                spec = new PKCS8EncodedKeySpec(pem.getContent());
            }
            return KeyFactory.getInstance("RSA").generatePrivate(spec);
        } catch (IOException | GeneralSecurityException | IllegalArgumentException e) {
            throw new XSecurityException("Error reading private key PEM.", e);
        }
    }

    /**
     * A secret key for the algorithm's cipher from its BASE64 encoded bytes.
     */
    public static SecretKey secretKeyFromBASE64(String base64Key, SymmetricCipherAlgorithm algorithm) throws XSecurityException {
        try {
            // The decoded bytes become the key as they are; their length is not checked against
            // the algorithm here.
            return new SecretKeySpec(BASE64Decoder.decode(base64Key), getKeyAlgorithm(algorithm));
        } catch (BASE64Exception e) {
            throw new XSecurityException("Invalid BASE64 secret key.", e);
        }
    }

    private static String getKeyAlgorithm(SymmetricCipherAlgorithm algorithm) {
        // Maps the cipher choice to the JCA key algorithm name. Any constant not listed, including
        // every AES variant, falls to "AES".
        switch (algorithm) {
            case DES_56: return "DES";
            case TRIPPLE_DES_192: return "DESede";
            case BLOWFISH_256: return "Blowfish";
            default: return "AES";
        }
    }
}
