/*
 * Hands the RSA transformation with ECB mode and PKCS1 padding to the AsymmetricCipher base
 * constructor, and generateKeyPair passes the RSA generator name and 2048 bits to the inherited
 * helper, giving a 256-byte modulus.
 */
package com.fenrilin.common.security.crypto.impl.cipher.asym;

import com.fenrilin.common.security.XSecurityException;
import com.fenrilin.common.security.crypto.AsymmetricCipher;

import java.security.KeyPair;

public class RSA2048AsymmetricCipher extends AsymmetricCipher {
  private static final String ALGORITHM_NAME = "RSA/ECB/PKCS1Padding";
  private static final String KEY_PAIR_GENERATOR_NAME = "RSA";
  private static final int KEY_SIZE = 2048;

  public RSA2048AsymmetricCipher() throws XSecurityException {
    super(ALGORITHM_NAME);
  }

  @Override
  public KeyPair generateKeyPair()
          throws XSecurityException {
    return generateKeyPair(KEY_PAIR_GENERATOR_NAME, KEY_SIZE);
  }
}
