package com.fenrilin.common.web.stripes.type;

import com.fenrilin.common.security.SecurityUtils;
import com.fenrilin.common.security.XSecurityException;
import com.fenrilin.common.security.crypto.SymmetricCipher;
import com.fenrilin.common.security.crypto.SymmetricCipherAlgorithm;
import com.fenrilin.common.text.StringUtils;

import javax.crypto.SecretKey;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utility class for encrypting and decrypting Stripes Request Resolution Event
 * parameters.
 */
public class RequestParamEncryptor {

    private static final Logger log = LoggerFactory.getLogger(RequestParamEncryptor.class);

    private SymmetricCipherAlgorithm algorithm;

    private SecretKey key;

    /**
     * The key string is decoded from Base64 once here and reused for every call; an invalid key
     * fails construction rather than the first encrypt.
     */
    public RequestParamEncryptor(SymmetricCipherAlgorithm algorithm, String secretKey)
            throws XSecurityException {
        this.algorithm = algorithm;
        this.key = SecurityUtils.secretKeyFromBASE64(secretKey, algorithm);
    }

    /**
     * Encrypt the given clear text.
     *
     * @param clearText
     *            the clear text.
     * @return the encrypted <code>clearText</code> string formatted as HEX
     *         string.
     * @throws XSecurityException
     *             if operation fails.
     */
    public String encrypt(String clearText) throws XSecurityException {
        // A fresh cipher per call keeps this object free of shared cipher state, so one instance
        // can serve concurrent requests.
        SymmetricCipher cipher = SymmetricCipher.createInstance(this.algorithm);
        byte[] cipherBytes = cipher.encrypt(clearText, this.key);
        // Hex output keeps the result to characters that can travel in a request parameter without
        // further escaping.
        return StringUtils.toHexString(cipherBytes);
    }

    /**
     * Decrypt the given encrypted cipher text.
     *
     * @param cipherText
     *            the encrypted text formatted as HEX string.
     * @return the clear text string.
     * @throws XSecurityException
     *             if operation fails.
     */
    public String decrypt(String cipherText) throws XSecurityException {
        SymmetricCipher cipher = SymmetricCipher.createInstance(this.algorithm);
        // Input must be the hex form produced by encrypt with the same algorithm and key; anything
        // else fails in decoding or decryption.
        byte[] paramsBytes = cipher.decrypt(StringUtils.fromHexString(cipherText), this.key);
        // The clear text is read back as UTF-8, so round-tripping depends on the cipher encoding
        // the clear text the same way.
        return StringUtils.stringFromUtf8(paramsBytes);
    }

}
