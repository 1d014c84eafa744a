/*
 * Holds one string exactly as passed to the constructor, and returns it unchanged from the getter
 * and inside toString.
 */
package com.fenrilin.common.web.stripes.type;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class for holding encrypted Stripes Request Resolution Event parameters.
 */
public class EncryptedRequestParam {

  private static final Logger log = LoggerFactory.getLogger(EncryptedRequestParam.class);

  /**
   * Set only in the constructor; no setter changes it later.
   */
  private String value;

  public EncryptedRequestParam(String value) {
    this.value = value;
  }

  public String getValue() {
    return this.value;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append(getClass().getName());
    builder.append("[");
    builder.append("value=");
    // A null value is appended as the text "null", giving "...EncryptedRequestParam[value=null]".
    builder.append(value);
    builder.append("]");
    return builder.toString();
  }

}
