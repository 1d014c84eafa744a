/*
 * Lists the signature algorithms accepted by DigitalSignature.createInstance. Each constant's
 * value is the same text as its name, and fromValue maps that text back to the constant.
 */
package com.fenrilin.common.security.crypto;

import com.fenrilin.common.type.enums.StringEnum;

/**
 * Specifier of Digital signature algorithm.
 */
public enum DigitalSignatureAlgorithm implements StringEnum {

  SHA1_WITH_DSA("SHA1_WITH_DSA"),
  MD5_WITH_RSA("MD5_WITH_RSA");

  private final String value;

  private DigitalSignatureAlgorithm(String value) {
    this.value = value;
  }

  @Override
  public String getName() {
    return (name());
  }

  @Override
  public int getOrdinal() {
    return (ordinal());
  }

  @Override
  public String getValue() {
    return (value);
  }

  /**
   * Matches by exact, case-sensitive equality. An unknown value throws IllegalArgumentException,
   * and a null value throws NullPointerException from the equals call.
   */
  public static DigitalSignatureAlgorithm fromValue(String value) {
    DigitalSignatureAlgorithm[] items = values();
    for (DigitalSignatureAlgorithm item : items) {
      if (value.equals(item.getValue())) return (item);
    }
    throw new IllegalArgumentException("No item with value: " + value +
        " defined in enum: " + DigitalSignatureAlgorithm.class.getSimpleName());
  }
}
