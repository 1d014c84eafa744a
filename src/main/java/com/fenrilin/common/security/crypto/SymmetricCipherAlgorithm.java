/*
 * Enumerates the symmetric cipher choices, each carrying a string value identical to its constant
 * name, and exposes name, ordinal and value through the StringEnum accessors so a stored string
 * can be mapped back with fromValue.
 */
package com.fenrilin.common.security.crypto;

import com.fenrilin.common.type.enums.StringEnum;

public enum SymmetricCipherAlgorithm implements StringEnum {
  AES_128("AES_128"),
  AES_192("AES_192"),
  AES_256("AES_256"),
  DES_56("DES_56"),
  TRIPPLE_DES_192("TRIPPLE_DES_192"),
  BLOWFISH_256("BLOWFISH_256");

  private final String value;

  SymmetricCipherAlgorithm(String value) {
    this.value = value;
  }

  @Override
  public String getName() {
    return name();
  }

  @Override
  public int getOrdinal() {
    return ordinal();
  }

  @Override
  public String getValue() {
    return value;
  }

  /**
   * Linear scan over values() with exact, case-sensitive matching, so "aes_128" throws
   * IllegalArgumentException and a null argument throws NullPointerException from value.equals.
   */
  public static SymmetricCipherAlgorithm fromValue(String value) {
    SymmetricCipherAlgorithm[] items = values();
    for (SymmetricCipherAlgorithm item : items) {
      if (value.equals(item.getValue())) {
        return item;
      }
    }
    throw new IllegalArgumentException("No item with value: " + value + " defined in enum: " + SymmetricCipherAlgorithm.class.getSimpleName());
  }
}
