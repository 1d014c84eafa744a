/*
 * Builds a two-level certificate setup and a symmetric cipher round trip, printing each result. A
 * self-signed CA certificate and a user certificate are created from fresh RSA key pairs. The CA
 * signs the user certificate, a verifier that trusts only the CA certificate checks the result,
 * and a CRL revokes it by serial number. Finally an AES-256 key encrypts a string, and the cipher
 * text is printed as hex and then decrypted.
 */
import com.fenrilin.common.security.ca.CRLReasonCode;
import com.fenrilin.common.security.ca.X509CertificateVerifier;
import com.fenrilin.common.security.ca.bouncycastle.BcCaImpl;
import com.fenrilin.common.security.ca.bouncycastle.BcX509CertificateFactoryImpl;
import com.fenrilin.common.security.crypto.SymmetricCipher;
import com.fenrilin.common.security.crypto.SymmetricCipherAlgorithm;
import com.fenrilin.common.text.StringUtils;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Security;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.Date;

import javax.crypto.SecretKey;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * The library's example: a small CA signs, verifies and revokes a certificate; then AES encrypts
 * and decrypts a text.
 */
public class SecurityExample {
    public static void main(String[] args) throws Exception {
        // The Bouncy Castle provider is registered before any key or certificate work, so it is
        // available to the JCA lookups that follow.
        Security.addProvider(new BouncyCastleProvider());
        // The L suffix makes the arithmetic long: 365 * 86,400,000 = 31,536,000,000, which would
        // overflow an int.
        long day = 24 * 3600 * 1000L;
        Date now = new Date();
        Date inAYear = new Date(now.getTime() + 365 * day);
        KeyPairGenerator keyGen = KeyPairGenerator.getInstance("RSA");
        // The generator is reused for both key pairs, so both the CA key and the user key are
        // 2048-bit RSA.
        keyGen.initialize(2048);

        KeyPair caKeys = keyGen.generateKeyPair();
        X509Certificate caCert = new BcX509CertificateFactoryImpl()
                .createSelfSignedCertificate(caKeys, BigInteger.ONE, "CN=Example CA,O=Example", now, inAYear);
        System.out.println("CA certificate:      " + caCert.getSubjectX500Principal());

        KeyPair userKeys = keyGen.generateKeyPair();
        X509Certificate userCert = new BcX509CertificateFactoryImpl()
                .createSelfSignedCertificate(userKeys, BigInteger.ONE, "CN=Alice,O=Example", now, inAYear);
        // The CA holds its own key pair and certificate, used to sign and to build the CRL below.
        BcCaImpl ca = new BcCaImpl(caKeys, caCert);
        // The serial 1001 given here is the one the CRL output line labels.
        X509Certificate signed = ca.sign(userCert, BigInteger.valueOf(1001), inAYear, false);
        System.out.println("Signed certificate:  " + signed.getSubjectX500Principal() + ", issuer " + signed.getIssuerX500Principal());

        // The result of verify is not checked, so the next line prints unconditionally once verify
        // returns.
        new X509CertificateVerifier(Collections.singleton(caCert)).verify(signed);
        System.out.println("Verified:            the chain leads to the trusted CA");

        // Serials, revocation dates and reasons go in as three one-element lists, one entry each
        // for the signed certificate.
        X509CRL crl = ca.crl(Collections.singletonList(signed.getSerialNumber()), Collections.singletonList(now),
                Collections.singletonList(CRLReasonCode.KEY_COMPROMISE));
        System.out.println("CRL revokes 1001:    " + crl.isRevoked(signed) + " ("
                + crl.getRevokedCertificate(signed.getSerialNumber()).getRevocationReason() + ")");

        SymmetricCipher aes = SymmetricCipher.createInstance(SymmetricCipherAlgorithm.AES_256);
        SecretKey key = aes.generateSecretKey();
        byte[] cipherText = aes.encrypt("Hello, world", key);
        System.out.println("AES cipher text:     " + StringUtils.toHexString(cipherText));
        // The decrypted bytes are turned back into text as UTF-8.
        System.out.println("AES decrypted:       " + new String(aes.decrypt(cipherText, key), "UTF-8"));
    }
}
