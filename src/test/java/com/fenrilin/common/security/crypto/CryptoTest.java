/*
 * Round-trips data through each symmetric algorithm and through RSA, and checks MD5 and SHA-1
 * against standard test vectors. It also signs and verifies with each signature algorithm, and
 * checks that PropertiesBasedAbstractFactory rejects bad resources. One test moves BouncyCastle to
 * the front of the provider list, then puts it back at the end, the position registerProvider
 * gives it.
 */
package com.fenrilin.common.security.crypto;

import static org.junit.Assert.*;

import java.security.KeyPair;
import java.security.Security;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;

import com.fenrilin.common.PropertiesBasedAbstractFactory;
import com.fenrilin.common.PropertiesBasedAbstractFactoryException;
import com.fenrilin.common.security.XSecurityException;
import com.fenrilin.common.text.StringUtils;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.BeforeClass;
import org.junit.Test;

public class CryptoTest {

    @BeforeClass
    public static void registerProvider() {
        // The caller's part: 3DES keys and DSA keys come from BouncyCastle.
        Security.addProvider(new BouncyCastleProvider());
    }

    @Test
    public void everySymmetricCipherRoundTripsAndRefusesAWrongKey() throws Exception {
        for (SymmetricCipherAlgorithm alg : SymmetricCipherAlgorithm.values()) {
            SymmetricCipher cipher = SymmetricCipher.createInstance(alg);
            SecretKey key = cipher.generateSecretKey();
            byte[] cipherText = cipher.encrypt("secret text", key);
            // ISO-8859-1 maps every byte to exactly one char, so the search never trips over
            // invalid UTF-8.
            assertFalse(alg.name(), new String(cipherText, "ISO-8859-1").contains("secret"));
            assertEquals(alg.name(), "secret text", new String(cipher.decrypt(cipherText, key), "UTF-8"));
            // A wrong key fails on the padding, but by chance (1 in 256) padding may look right.
            int refused = 0;
            // Three wrong keys: each decrypt must either throw or give other text, and at least
            // one must throw. The chance that all three pass the padding check is about 1 in 256
            // cubed, roughly 1 in 16.8 million.
            for (int i = 0; i < 3; i++) {
                try {
                    assertNotEquals(alg.name(), "secret text", new String(cipher.decrypt(cipherText, cipher.generateSecretKey()), "UTF-8"));
                } catch (XSecurityException e) {
                    refused++;
                }
            }
            assertTrue(alg.name(), refused > 0);
        }
    }

    @Test
    public void asymmetricCipherRoundTrips() throws Exception {
        AsymmetricCipher cipher = AsymmetricCipher.createInstance(AsymmetricCipherAlgorithm.RSA_2048);
        KeyPair keys = cipher.generateKeyPair();
        byte[] cipherText = cipher.encrypt("secret text", keys.getPublic());
        assertEquals("secret text", new String(cipher.decrypt(cipherText, keys.getPrivate()), "UTF-8"));
    }

    @Test
    public void asymmetricCipherUsesPkcs1PaddingAndWholeBlocksUnderBouncyCastleFirst() throws Exception {
        // Moving BC to the first position makes it the preferred provider for the rest of this
        // test.
        Security.removeProvider("BC");
        Security.insertProviderAt(new BouncyCastleProvider(), 1);
        try {
            AsymmetricCipher cipher = AsymmetricCipher.createInstance(AsymmetricCipherAlgorithm.RSA_2048);
            KeyPair keys = cipher.generateKeyPair();
            // 2048-bit RSA with PKCS#1 padding carries at most 245 bytes per block. So 0 is the
            // empty case, 490 fills exactly two blocks, and 1000 needs five blocks, the last one
            // partly filled.
            for (int length : new int[] { 0, 490, 1000 }) {
                byte[] data = new byte[length];
                Arrays.fill(data, (byte) 7);
                assertArrayEquals("" + length, data, cipher.decrypt(cipher.encrypt(data, keys.getPublic()), keys.getPrivate()));
            }
            // Leading and trailing zero bytes: the JDK's own PKCS#1 cipher must return all six,
            // which shows the encryption uses that padding.
            byte[] zeros = { 0, 0, 65, 66, 67, 0 };
            Cipher jdk = Cipher.getInstance("RSA/ECB/PKCS1Padding", "SunJCE");
            jdk.init(Cipher.DECRYPT_MODE, keys.getPrivate());
            assertArrayEquals(zeros, jdk.doFinal(cipher.encrypt(zeros, keys.getPublic())));
        } finally {
            // Puts BC back at the end of the list, where registerProvider placed it, for the tests
            // that follow.
            Security.removeProvider("BC");
            Security.addProvider(new BouncyCastleProvider());
        }
    }

    @Test
    public void digestsAreTheStandardOnes() throws Exception {
        // The standard digests of "abc", in upper-case hex.
        assertEquals("900150983CD24FB0D6963F7D28E17F72",
                StringUtils.toHexString(MessageDigest.createInstance(MessageDigestAlgorithm.MD5).getDigest("abc")));
        assertEquals("A9993E364706816ABA3E25717850C26C9CD0D89D",
                StringUtils.toHexString(MessageDigest.createInstance(MessageDigestAlgorithm.SHA1).getDigest("abc")));
    }

    @Test
    public void signaturesVerifyOnlyTheSignedData() throws Exception {
        for (DigitalSignatureAlgorithm alg : DigitalSignatureAlgorithm.values()) {
            DigitalSignature signature = DigitalSignature.createInstance(alg);
            KeyPair keys = signature.generateKeyPair();
            byte[] sign = signature.sign("data", keys.getPrivate());
            assertTrue(alg.name(), signature.verify("data", sign, keys.getPublic()));
            // One added character must make the same signature fail.
            assertFalse(alg.name(), signature.verify("data!", sign, keys.getPublic()));
        }
    }

    @Test
    public void factoryRefusesTwoClassesForAKeyAndAMissingClass() {
        for (String resource : new String[] { "two_classes.properties", "missing_class.properties" }) {
            try {
                // Each resource must make the constructor throw with a message.
                new PropertiesBasedAbstractFactory<Object>(resource, CryptoTest.class);
                fail(resource);
            } catch (PropertiesBasedAbstractFactoryException e) {
                assertNotNull(e.getMessage());
            }
        }
    }
}
