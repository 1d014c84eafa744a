/*
 * Configures the SymmetricCipher base for AES in CBC mode with PKCS5 padding, supplies a constant
 * initialization vector through getParamSpec, and produces 128-bit AES keys by passing the
 * generator name and size to the inherited generateSecretKey helper.
 */
package com.fenrilin.common.security.crypto.impl.cipher.sym;

import com.fenrilin.common.security.XSecurityException;
import com.fenrilin.common.security.crypto.SymmetricCipher;

import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

public class AES128SymmetricCipher extends SymmetricCipher {

  private static final String ALGORITHM_NAME = "AES/CBC/PKCS5Padding";
  private static final String KEY_GENERATOR_NAME = "AES";
  private static final int KEY_SIZE = 128;
  /**
   * Sixteen bytes, matching the AES block size that CBC requires of an IV; any other length makes
   * cipher initialization fail.
   */
  private static final byte[] IV = new byte[]{
          (byte) 0x6C, (byte) 0x9B, (byte) 0x9B, (byte) 0xBD, (byte) 0x87, (byte) 0x79, (byte) 0xEF, (byte) 0x8B,
          (byte) 0x46, (byte) 0xC4, (byte) 0xE8, (byte) 0x2A, (byte) 0x02, (byte) 0x14, (byte) 0x2F, (byte) 0x53
  };
  /**
   * Built once per class and returned to every instance, so encryption and decryption use the same
   * IV; without it the first decrypted block would not match.
   */
  private static final AlgorithmParameterSpec PARAM_SPEC = new IvParameterSpec(IV);

  public AES128SymmetricCipher() throws XSecurityException {
    super(ALGORITHM_NAME);
  }

  @Override
  protected AlgorithmParameterSpec getParamSpec() {
    return PARAM_SPEC;
  }

  /**
   * 128 bits gives a 16-byte key.
   */
  @Override
  public SecretKey generateSecretKey()
          throws XSecurityException {
    return generateSecretKey(KEY_GENERATOR_NAME, KEY_SIZE);
  }
}
