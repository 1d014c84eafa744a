/*
 * Holds one javax.crypto Cipher and shares it with subclasses through getCipher. The constructor
 * looks the cipher up by algorithm name, with or without a provider. getAlgorithmInfo builds a
 * text description of that cipher, which subclasses append to their error messages.
 */
package com.fenrilin.common.security.crypto;

import com.fenrilin.common.security.XSecurityException;

import java.security.GeneralSecurityException;
import java.security.ProviderException;

import javax.crypto.Cipher;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractCipher {

  private static final Logger log = LoggerFactory.getLogger(AbstractCipher.class);

  /**
   * Set once by a constructor and never replaced; subclasses re-initialize this same object before
   * each operation.
   */
  private Cipher cipher;

  /**
   * Any GeneralSecurityException from the lookup, such as an unknown transformation, padding or
   * provider, is rethrown as XSecurityException, so a constructed instance always has a cipher.
   */
  protected AbstractCipher(String algorithm) throws XSecurityException {
    try {
      cipher = Cipher.getInstance(algorithm);
    } catch (GeneralSecurityException e) {
      throw new XSecurityException(e);
    }
  }

  protected AbstractCipher(String algorithm, String provider) throws XSecurityException {
    try {
      cipher = Cipher.getInstance(algorithm, provider);
    } catch (GeneralSecurityException e) {
      throw new XSecurityException(e);
    }
  }

  public String getAlgorithm() {
    return (getCipher().getAlgorithm());
  }

  /**
   * Each of the three lookups has its own try block. A ProviderException from one is logged and
   * leaves only that field as "n/a". The result reads "Algorithm: <name>, provider: <provider>,
   * block size: <n>".
   */
  protected String getAlgorithmInfo() {
    Cipher cipher = getCipher();
    StringBuilder sb = new StringBuilder();

    String algorithm = "n/a";
    try {
      algorithm = cipher.getAlgorithm();
    } catch (ProviderException e) {
      if (log.isErrorEnabled()) log.error("Error determining algorithm name.", e);
    }
    String provider = "n/a";
    try {
      provider = cipher.getProvider().toString();
    } catch (ProviderException e) {
      if (log.isErrorEnabled()) log.error("Error determining algorithm provider.", e);
    }
    String blockSize = "n/a";
    try {
      blockSize = Integer.toString(cipher.getBlockSize());
    } catch (ProviderException e) {
      if (log.isErrorEnabled()) log.error("Error determining algorithm block size.", e);
    }

    sb.append("Algorithm: ").append(algorithm);
    sb.append(", provider: ").append(provider);
    sb.append(", block size: ").append(blockSize);

    return (sb.toString());
  }

  protected Cipher getCipher() {
    return (cipher);
  }
}
