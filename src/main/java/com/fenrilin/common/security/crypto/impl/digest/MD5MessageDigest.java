/*
 * Passes "MD5" to the MessageDigest base constructor, which may throw XSecurityException; the
 * class adds no behaviour of its own.
 */
package com.fenrilin.common.security.crypto.impl.digest;

import com.fenrilin.common.security.XSecurityException;
import com.fenrilin.common.security.crypto.MessageDigest;

public class MD5MessageDigest extends MessageDigest {
  private static final String ALGORITHM_NAME = "MD5";

  public MD5MessageDigest() throws XSecurityException {
    super(ALGORITHM_NAME);
  }
}
