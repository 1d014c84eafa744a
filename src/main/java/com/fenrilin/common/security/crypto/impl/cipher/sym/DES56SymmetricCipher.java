/*
 * Configures the SymmetricCipher base for DES in CBC mode with PKCS5 padding, supplies a constant
 * IV through getParamSpec, and generates DES keys through the inherited helper.
 */
package com.fenrilin.common.security.crypto.impl.cipher.sym;

import com.fenrilin.common.security.XSecurityException;
import com.fenrilin.common.security.crypto.SymmetricCipher;

import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

public class DES56SymmetricCipher extends SymmetricCipher {

  private static final String ALGORITHM_NAME = "DES/CBC/PKCS5Padding";
  private static final String KEY_GENERATOR_NAME = "DES";
  /**
   * Eight bytes, one DES block, as CBC requires.
   */
  private static final byte[] IV = new byte[]{
          (byte) 0x6E, (byte) 0x27, (byte) 0xC3, (byte) 0x6E, (byte) 0x13, (byte) 0x56, (byte) 0x83, (byte) 0x46
  };
  /**
   * Created once per class and shared by every instance.
   */
  private static final AlgorithmParameterSpec PARAM_SPEC = new IvParameterSpec(IV);

  public DES56SymmetricCipher() throws XSecurityException {
    super(ALGORITHM_NAME);
  }

  @Override
  protected AlgorithmParameterSpec getParamSpec() {
    return PARAM_SPEC;
  }

  /**
   * Uses the helper overload without a size, so the generator's default applies: an 8-byte DES key
   * carrying 56 key bits plus parity.
   */
  @Override
  public SecretKey generateSecretKey()
          throws XSecurityException {
    return generateSecretKey(KEY_GENERATOR_NAME);
  }
}
