/*
 * Passes "SHA1" to the MessageDigest base constructor, which may throw XSecurityException; the
 * class adds no behaviour of its own.
 */
package com.fenrilin.common.security.crypto.impl.digest;

import com.fenrilin.common.security.XSecurityException;
import com.fenrilin.common.security.crypto.MessageDigest;

public class SHA1MessageDigest extends MessageDigest {
  private static final String ALGORITHM_NAME = "SHA1";

  public SHA1MessageDigest() throws XSecurityException {
    super(ALGORITHM_NAME);
  }
}
