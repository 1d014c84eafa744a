/*
 * Lists the digest algorithms accepted by MessageDigest.createInstance. Each constant's value
 * matches its name, and fromValue maps that value back to the constant.
 */
package com.fenrilin.common.security.crypto;

import com.fenrilin.common.type.enums.StringEnum;

/**
 * Specifier of Message digest algorithm.
 */
public enum MessageDigestAlgorithm implements StringEnum {

  MD5("MD5"),
  SHA1("SHA1");

  private final String value;

  private MessageDigestAlgorithm(String value) {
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
   * Matches by exact, case-sensitive equality. Unknown values throw IllegalArgumentException, and
   * a null value throws NullPointerException.
   */
  public static MessageDigestAlgorithm fromValue(String value) {
    MessageDigestAlgorithm[] items = values();
    for (MessageDigestAlgorithm item : items) {
      if (value.equals(item.getValue())) return (item);
    }
    throw new IllegalArgumentException("No item with value: " + value +
        " defined in enum: " + MessageDigestAlgorithm.class.getSimpleName());
  }
}
