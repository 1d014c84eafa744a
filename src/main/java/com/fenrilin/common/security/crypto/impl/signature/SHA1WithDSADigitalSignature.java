/*
 * Configures the DigitalSignature base for SHA1withDSA and produces DSA key pairs by asking for
 * the generator from the BouncyCastle provider by name.
 */
package com.fenrilin.common.security.crypto.impl.signature;

import com.fenrilin.common.security.XSecurityException;
import com.fenrilin.common.security.crypto.DigitalSignature;

import java.security.KeyPair;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class SHA1WithDSADigitalSignature extends DigitalSignature {
  private static final String ALGORITHM_NAME = "SHA1withDSA";
  /**
   * Has to name a DSA generator, because SHA1withDSA signing needs a DSA private key; an RSA key
   * would be rejected when signing starts.
   */
  private static final String KEY_PAIR_GENERATOR_NAME = "DSA";

  public SHA1WithDSADigitalSignature() throws XSecurityException {
    super(ALGORITHM_NAME);
  }

  @Override
  public KeyPair generateKeyPair()
          throws XSecurityException {
    // BouncyCastle's DSA keys are 1024 bits, strong enough for a SHA-1 digest.
    return generateKeyPair(KEY_PAIR_GENERATOR_NAME, BouncyCastleProvider.PROVIDER_NAME);
  }
}
