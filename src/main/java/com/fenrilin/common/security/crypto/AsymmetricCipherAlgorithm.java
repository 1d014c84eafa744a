/*
 * Lists the asymmetric cipher choices accepted by AsymmetricCipher.createInstance. Each constant
 * carries a string value, and fromValue maps that value back to the constant.
 */
package com.fenrilin.common.security.crypto;

import com.fenrilin.common.type.enums.StringEnum;

/**
 * Specifier of Asymmetric Cipher algorithm.
 */
public enum AsymmetricCipherAlgorithm implements StringEnum {

  RSA_2048("RSA_2048");

  private final String value;

  private AsymmetricCipherAlgorithm(String value) {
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
   * Matches by exact, case-sensitive equality on the value. An unknown value throws
   * IllegalArgumentException, and a null value throws NullPointerException from the equals call.
   */
  public static AsymmetricCipherAlgorithm fromValue(String value) {
    AsymmetricCipherAlgorithm[] items = values();
    for (AsymmetricCipherAlgorithm item : items) {
      if (value.equals(item.getValue())) return (item);
    }
    throw new IllegalArgumentException("No item with value: " + value +
        " defined in enum: " + AsymmetricCipherAlgorithm.class.getSimpleName());
  }
}
