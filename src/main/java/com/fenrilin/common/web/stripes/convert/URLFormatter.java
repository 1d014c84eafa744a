package com.fenrilin.common.web.stripes.convert;

import java.net.URL;
import java.util.Locale;

import net.sourceforge.stripes.format.Formatter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Formatter for converting URL objects into strings for display. */
public class URLFormatter implements Formatter<URL> {

  /** Logger instance. */
  private static final Logger log = LoggerFactory
      .getLogger(URLFormatter.class);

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
  public String format(final URL input) {
    String result = input.toString();
    if (log.isDebugEnabled()) {
      log.debug("Formatted {} value {} as: {}", new Object[] {
          input.getClass().getSimpleName(), input, result });
    }
    return result;
  }

}
