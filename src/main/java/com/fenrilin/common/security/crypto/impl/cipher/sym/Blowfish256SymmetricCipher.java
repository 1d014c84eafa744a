/*
 * Configures the SymmetricCipher base for Blowfish in CBC mode with PKCS5 padding, supplies a
 * constant initialization vector through getParamSpec, and produces 256-bit Blowfish keys through
 * the inherited generateSecretKey helper.
 */
package com.fenrilin.common.security.crypto.impl.cipher.sym;

import com.fenrilin.common.security.XSecurityException;
import com.fenrilin.common.security.crypto.SymmetricCipher;

import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

public class Blowfish256SymmetricCipher extends SymmetricCipher {
  private static final String ALGORITHM_NAME = "Blowfish/CBC/PKCS5Padding";
  private static final String KEY_GENERATOR_NAME = "Blowfish";
  private static final int KEY_SIZE = 256;
  /**
   * Eight bytes, because the Blowfish block is 64 bits and CBC needs an IV of exactly one block; a
   * 16-byte IV would be rejected at initialization.
   */
  private static final byte[] IV = new byte[]{
          (byte) 0x9A, (byte) 0x23, (byte) 0xF5, (byte) 0x53, (byte) 0x17, (byte) 0x43, (byte) 0xA1, (byte) 0x78
  };
  /**
   * Created once per class and returned to every instance.
   */
  private static final AlgorithmParameterSpec PARAM_SPEC = new IvParameterSpec(IV);

  public Blowfish256SymmetricCipher() throws XSecurityException {
    super(ALGORITHM_NAME);
  }

  @Override
  protected AlgorithmParameterSpec getParamSpec() {
    return PARAM_SPEC;
  }

  /**
   * 256 bits gives a 32-byte key, within the variable key lengths Blowfish accepts.
   */
  @Override
  public SecretKey generateSecretKey()
          throws XSecurityException {
    return generateSecretKey(KEY_GENERATOR_NAME, KEY_SIZE);
  }
}
