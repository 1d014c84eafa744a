/*
 * Builds a test CA with BouncyCastle and checks the X509 pieces. These are a self-signed
 * certificate carrying each configurable extension, a user certificate signed by the CA, a PEM
 * CSR, and a CRL with reason codes. It also checks that X509CertificateVerifier refuses untrusted
 * and expired certificates. The CA key pair, the CA certificate and a user key pair are made once
 * per class and shared by all tests.
 */
package com.fenrilin.common.security.ca;

import static org.junit.Assert.*;

import java.io.StringReader;
import java.math.BigInteger;
import java.net.URL;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Security;
import java.security.cert.CertificateExpiredException;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashSet;

import javax.security.auth.x500.X500Principal;

import com.fenrilin.common.security.XSecurityException;
import com.fenrilin.common.security.ca.bouncycastle.BcCaImpl;
import com.fenrilin.common.security.ca.bouncycastle.BcX509CertificateFactoryImpl;

import org.bouncycastle.jce.PKCS10CertificationRequest;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.util.io.pem.PemObject;
import org.bouncycastle.util.io.pem.PemReader;
import org.junit.BeforeClass;
import org.junit.Test;

public class CaTest {
    /**
     * One day in milliseconds, 86,400,000.
     */
    private static final long DAY = 24 * 3600 * 1000L;

    private static KeyPair caKeys;
    private static X509Certificate caCert;
    private static KeyPair userKeys;

    @BeforeClass
    public static void createCa() throws Exception {
        // Registered before any key or certificate work starts.
        Security.addProvider(new BouncyCastleProvider());
        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
        // 1024-bit keys keep key generation quick.
        gen.initialize(1024);
        caKeys = gen.generateKeyPair();
        userKeys = gen.generateKeyPair();
        // The CA certificate is valid from one day ago until one day ahead.
        caCert = selfSigned(caKeys, "CN=Test CA,O=Example", new Date(System.currentTimeMillis() + DAY));
    }

    /**
     * The serial is always one and validity starts a day back, so the result is valid now unless
     * validTo has already passed.
     */
    private static X509Certificate selfSigned(KeyPair keys, String dn, Date validTo) throws XSecurityException {
        return new BcX509CertificateFactoryImpl().createSelfSignedCertificate(keys, BigInteger.ONE, dn,
                new Date(System.currentTimeMillis() - DAY), validTo);
    }

    @Test
    public void selfSignedCertificateCarriesEveryExtension() throws Exception {
        BcX509CertificateFactoryImpl factory = new BcX509CertificateFactoryImpl();
        factory.setKeyUsages(EnumSet.of(KeyUsage.DIGITAL_SIGNATURE, KeyUsage.KEY_CERT_SIGN));
        factory.setExtendedKeyUsages(EnumSet.of(ExtendedKeyUsage.SERVER_AUTHENTICATION));
        factory.setAltSubjNameDNSNames(Arrays.asList("www.example.com"));
        factory.setAltSubjNameEmails(Arrays.asList("admin@example.com"));
        factory.setAltSubjNameOtherNamePrincipals(Arrays.asList("admin@EXAMPLE"));
        factory.setCRLDistributionPoints(Arrays.asList(new URL("http://localhost/ca.crl")));
        X509Certificate cert = factory.createSelfSignedCertificate(userKeys, BigInteger.TEN, "CN=Server,O=Example",
                new Date(), new Date(System.currentTimeMillis() + DAY));

        cert.verify(userKeys.getPublic());
        assertEquals(new X500Principal("CN=Server,O=Example"), cert.getSubjectX500Principal());
        assertEquals(BigInteger.TEN, cert.getSerialNumber());
        // getKeyUsage follows the standard bit order, where index 0 is digitalSignature and index
        // 5 is keyCertSign, the two usages set above.
        assertTrue(cert.getKeyUsage()[0]);
        assertTrue(cert.getKeyUsage()[5]);
        // Exactly one entry, for the single extended usage set.
        assertEquals(Arrays.asList("1.3.6.1.5.5.7.3.1"), cert.getExtendedKeyUsage());
        // One DNS name, one email address and one other-name principal.
        assertEquals(3, cert.getSubjectAlternativeNames().size());
        assertNotNull(cert.getExtensionValue("2.5.29.31"));
        assertNotNull(cert.getExtensionValue("2.5.29.14"));
        // Integer.MAX_VALUE marks a CA certificate with no path length limit.
        assertEquals(Integer.MAX_VALUE, cert.getBasicConstraints());
    }

    @Test
    public void signedCertificateIsIssuedByTheCaAndVerifies() throws Exception {
        X509Certificate user = selfSigned(userKeys, "CN=User,OU=Dev,O=Example", new Date(System.currentTimeMillis() + DAY));
        X509Certificate signed = new BcCaImpl(caKeys, caCert).sign(user, BigInteger.valueOf(7), new Date(System.currentTimeMillis() + DAY), false);

        assertEquals(caCert.getSubjectX500Principal(), signed.getIssuerX500Principal());
        assertEquals(user.getSubjectX500Principal(), signed.getSubjectX500Principal());
        // With the last sign argument false, the result is an end-entity certificate, for which
        // getBasicConstraints gives -1.
        assertEquals(-1, signed.getBasicConstraints());
        // Checks the certificate against a trust set holding only the CA certificate; a failure
        // would throw.
        new X509CertificateVerifier(Collections.singleton(caCert)).verify(signed);
    }

    @Test
    public void csrIsAPemCertificateRequest() throws Exception {
        X509Certificate user = selfSigned(userKeys, "CN=User,O=Example", new Date(System.currentTimeMillis() + DAY));
        // The PEM text is parsed back to check that it really is a PKCS#10 request.
        String pem = new BcCaImpl(caKeys, caCert).csr(userKeys, user);
        PemObject obj = new PemReader(new StringReader(pem)).readPemObject();
        assertEquals("CERTIFICATE REQUEST", obj.getType());
        PKCS10CertificationRequest req = new PKCS10CertificationRequest(obj.getContent());
        // verify checks the request's signature against the public key embedded in it, which must
        // be the user's.
        assertTrue(req.verify());
        assertEquals(userKeys.getPublic(), req.getPublicKey());
    }

    @Test
    public void crlListsEachSerialWithItsReason() throws Exception {
        // Serials, dates and reasons are parallel lists: entry i of each describes one revocation.
        X509CRL crl = new BcCaImpl(caKeys, caCert).crl(Arrays.asList(BigInteger.valueOf(7), BigInteger.valueOf(8)),
                Arrays.asList(new Date(), new Date()), Arrays.asList(CRLReasonCode.KEY_COMPROMISE, CRLReasonCode.SUPERSEDED));
        crl.verify(caKeys.getPublic());
        assertEquals(caCert.getSubjectX500Principal(), crl.getIssuerX500Principal());
        assertEquals(2, crl.getRevokedCertificates().size());
        assertEquals("KEY_COMPROMISE", crl.getRevokedCertificate(BigInteger.valueOf(7)).getRevocationReason().name());
        assertEquals("SUPERSEDED", crl.getRevokedCertificate(BigInteger.valueOf(8)).getRevocationReason().name());
        try {
            // One serial but two dates: the size mismatch must be refused.
            new BcCaImpl(caKeys, caCert).crl(Arrays.asList(BigInteger.ONE), Arrays.asList(new Date(), new Date()),
                    Arrays.asList(CRLReasonCode.KEY_COMPROMISE));
            fail();
        } catch (IllegalArgumentException e) {
            assertTrue(e.getMessage().contains("revoke dates"));
        }
    }

    @Test
    public void verifierRefusesUnknownIssuersAndExpiredCertificates() throws Exception {
        X509Certificate user = selfSigned(userKeys, "CN=User,O=Example", new Date(System.currentTimeMillis() + DAY));
        X509Certificate signed = new BcCaImpl(caKeys, caCert).sign(user, BigInteger.valueOf(9), new Date(System.currentTimeMillis() + DAY), false);
        try {
            // An empty trust set holds no issuer, so even a certificate the CA signed fails.
            new X509CertificateVerifier(new HashSet<X509Certificate>()).verify(signed);
            fail();
        } catch (XSecurityException e) {
            assertTrue(e.getMessage().contains("not present in the trusted certificate set"));
        }
        // Self-signed with a subject that is not in the trust set, so it is refused as coming from
        // an unknown issuer.
        X509Certificate mallory = selfSigned(userKeys, "CN=Mallory Root,O=Evil,C=XX", new Date(System.currentTimeMillis() + DAY));
        try {
            new X509CertificateVerifier(Collections.singleton(caCert)).verify(mallory);
            fail();
        } catch (XSecurityException e) {
            assertTrue(e.getMessage().contains("not present in the trusted certificate set"));
        }
        // validTo is one second ago and validFrom a day back. The cause is the expiry error even
        // though this certificate is also untrusted, so the validity check runs before the trust
        // lookup.
        X509Certificate expired = selfSigned(userKeys, "CN=Old,O=Example", new Date(System.currentTimeMillis() - 1000));
        try {
            new X509CertificateVerifier(Collections.singleton(caCert)).verify(expired);
            fail();
        } catch (XSecurityException e) {
            assertTrue(e.getCause() instanceof CertificateExpiredException);
        }
    }
}
