/*
 * Converts a request parameter into the constant of the requested SvlEnum type whose integer value
 * equals the parsed input, for Stripes binding. The input is parsed as a decimal int, then the
 * constants are scanned in declaration order for the first match. Unparseable input and numbers
 * that match no constant both log a warning, add the same localizable validation error and return
 * null.
 */
package com.fenrilin.common.web.stripes.convert;

import com.fenrilin.common.type.enums.SvlEnum;

import java.util.Collection;
import java.util.Locale;

import net.sourceforge.stripes.validation.ScopedLocalizableError;
import net.sourceforge.stripes.validation.TypeConverter;
import net.sourceforge.stripes.validation.ValidationError;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Type Converter to enable conversion from a string to a corresponding enum
 * constant using that enum's integer value.
 */
public class SvlEnumTypeConverter implements TypeConverter<SvlEnum> {

  /** Logger instance. */
  private static final Logger log = LoggerFactory
      .getLogger(SvlEnumTypeConverter.class);

  /** {@inheritDoc} */
  public void setLocale(final Locale locale) {
    // No-op
  }

  /** {@inheritDoc} */
  public SvlEnum convert(final String input,
      final Class<? extends SvlEnum> targetType,
      final Collection<ValidationError> errors) {
    SvlEnum result = null;
    try {
      // parseInt does not trim, so " 7" and "7.0" throw NumberFormatException and land in the
      // catch, while "007" parses to 7; values beyond the int range also throw.
      int intValue = Integer.parseInt(input);
      result = null;
      for (SvlEnum item : targetType.getEnumConstants()) {
        if (item.getValue().intValue() == intValue) {
          result = item;
          break;
        }
      }
      if (result == null) {
        if (log.isWarnEnabled()) {
          log.warn("Error converting string value: " + input + " to "
              + targetType.getSimpleName());
        }
        errors.add(new ScopedLocalizableError("converter.enum",
            "notAnEnumeratedValue"));
        result = null;
      } else {
        if (log.isDebugEnabled()) {
          log.debug("Converted string value: {} to {}: {}", new Object[] { input,
              targetType.getSimpleName(), result });
        }
      }
    } catch (NumberFormatException e) {
      if (log.isWarnEnabled()) {
        log.warn("Error converting string value: " + input + " to "
            + targetType.getSimpleName(), e);
      }
      errors.add(new ScopedLocalizableError("converter.enum",
          "notAnEnumeratedValue"));
    }
    return result;
  }

}
