/*
 * Configures the DigitalSignature base for MD5withRSA signing and generates RSA key pairs through
 * the one-argument base helper, which receives no key size, so that helper decides the size.
 */
package com.fenrilin.common.security.crypto.impl.signature;

import com.fenrilin.common.security.XSecurityException;
import com.fenrilin.common.security.crypto.DigitalSignature;

import java.security.KeyPair;

public class MD5WithRSADigitalSignature extends DigitalSignature {
  private static final String ALGORITHM_NAME = "MD5withRSA";
  private static final String KEY_PAIR_GENERATOR_NAME = "RSA";

  public MD5WithRSADigitalSignature() throws XSecurityException {
    super(ALGORITHM_NAME);
  }

  @Override
  public KeyPair generateKeyPair()
          throws XSecurityException {
    return super.generateKeyPair(KEY_PAIR_GENERATOR_NAME);
  }
}
