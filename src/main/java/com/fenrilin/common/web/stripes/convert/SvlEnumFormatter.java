/*
 * Renders an SvlEnum constant for display as the string form of its value, the reverse of
 * SvlEnumTypeConverter. The format type, pattern, locale and init hooks are all no-ops, so output
 * never varies with them.
 */
package com.fenrilin.common.web.stripes.convert;

import com.fenrilin.common.type.enums.SvlEnum;

import java.util.Locale;

import net.sourceforge.stripes.format.Formatter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Formatter for converting enum values into strings for display. */
public class SvlEnumFormatter<T extends SvlEnum> implements Formatter<T> {

  /** Logger instance. */
  private static final Logger log = LoggerFactory
      .getLogger(SvlEnumFormatter.class);

  /** {@inheritDoc} */
  public void setFormatType(final String formatType) {
    // No-op
  }

  /** {@inheritDoc} */
  public void setFormatPattern(final String formatPattern) {
    // No-op
  }

  /** {@inheritDoc} */
  public void setLocale(final Locale locale) {
    // No-op
  }

  /** {@inheritDoc} */
  public void init() {
    // No-op
  }

  /** {@inheritDoc} */
  public String format(final T input) {
    // A constant whose value is 7 renders as "7", which SvlEnumTypeConverter parses back to the
    // same constant.
    String result = input.getValue().toString();
    if (log.isDebugEnabled()) {
      log.debug("Formatted {} value {} as: {}", new Object[] {
          input.getClass().getSimpleName(), input, result });
    }
    return result;
  }

}
