/*
 * Converts a request parameter string into the constant of the requested StringEnum type whose
 * value equals it, for Stripes binding. Constants are scanned in declaration order; when none
 * matches, a warning is logged, a localizable validation error is added to the supplied collection
 * and null is returned. The locale is ignored.
 */
package com.fenrilin.common.web.stripes.convert;

import com.fenrilin.common.type.enums.StringEnum;

import java.util.Collection;
import java.util.Locale;

import net.sourceforge.stripes.validation.ScopedLocalizableError;
import net.sourceforge.stripes.validation.TypeConverter;
import net.sourceforge.stripes.validation.ValidationError;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Type Converter to enable conversion from a string to a corresponding enum
 * constant using that enum's string value.
 */
public class StringEnumTypeConverter implements TypeConverter<StringEnum> {

  /** Logger instance. */
  private static final Logger log = LoggerFactory
      .getLogger(StringEnumTypeConverter.class);

  /** {@inheritDoc} */
  public void setLocale(final Locale locale) {
    // No-op
  }

  /** {@inheritDoc} */
  public StringEnum convert(final String input,
      final Class<? extends StringEnum> targetType,
      final Collection<ValidationError> errors) {
    StringEnum result = null;
    try {
      result = null;
      // The first constant whose value equals the raw input wins, so of two constants sharing a
      // value the earlier one is returned; the input is not trimmed first.
      for (StringEnum item : targetType.getEnumConstants()) {
        if (item.getValue().equals(input)) {
          result = item;
          break;
        }
      }
      if (result == null) {
        if (log.isWarnEnabled()) {
          log.warn("Error converting string value: {} to item.", input,
              targetType.getSimpleName());
        }
        // Stripes reads the error collection to fail validation; the message comes from the
        // converter.enum scope, key notAnEnumeratedValue.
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
