/*
 * Converts a request parameter into a normalized URL for Stripes binding, accepting only the HTTP
 * and HTTPS schemes. The input is parsed with java.net.URL, passed through WebUtils.normalizeUrl,
 * and the protocol of the normalized result is then checked. Input that cannot be parsed or has
 * another scheme adds the same converter.url invalidValue error.
 */
package com.fenrilin.common.web.stripes.convert;

import com.fenrilin.common.web.WebConst;
import com.fenrilin.common.web.WebUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collection;
import java.util.Locale;

import net.sourceforge.stripes.validation.ScopedLocalizableError;
import net.sourceforge.stripes.validation.TypeConverter;
import net.sourceforge.stripes.validation.ValidationError;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Type Converter for string and URL objects.
 */
public class URLTypeConverter implements TypeConverter<URL> {

  /** Logger instance. */
  private static final Logger log =
      LoggerFactory.getLogger(URLTypeConverter.class);

  /** {@inheritDoc} */
  public void setLocale(final Locale locale) {
    // No-op
  }

  /** {@inheritDoc} */
  public URL convert(final String input, final Class<? extends URL> targetType,
      final Collection<ValidationError> errors) {
    URL result = null;
    try {
      // Normalize the parsed URL.
      result = WebUtils.normalizeUrl(new URL(input));
      // Must be HTTP/HTTPS protocol for our purposes
      if (!(WebConst.URL_SCHEME_HTTP.equals(result.getProtocol()) || WebConst.URL_SCHEME_HTTPS.equals(result
          .getProtocol()))) {
        if (log.isWarnEnabled()) {
          log.warn("Error converting string value: " + input + " to "
              + targetType.getSimpleName());
        }
        errors.add(new ScopedLocalizableError("converter.url", "invalidValue"));
      } else {
        if (log.isDebugEnabled()) {
          log.debug("Converted string value: {} to {}: {}", new Object[] {
              input, targetType.getSimpleName(), result });
        }
      }
    } catch (MalformedURLException e) {
      if (log.isWarnEnabled()) {
        log.warn("Error converting string value: " + input + " to "
            + targetType.getSimpleName(), e);
      }
      errors.add(new ScopedLocalizableError("converter.url", "invalidValue"));
    }
    return result;
  }

}
