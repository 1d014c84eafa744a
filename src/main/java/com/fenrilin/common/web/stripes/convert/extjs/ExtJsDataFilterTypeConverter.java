/*
 * Turns an ExtJs filter parameter into a DataFilter for Stripes binding by handing the string to
 * the ExtJsDataFilter constructor, which reads it as a JSON array of FilterCriterion objects. Any
 * parse or mapping failure surfaces as an IllegalArgumentException, which is logged at debug level
 * and recorded as a localizable validation error, leaving the result null.
 */
package com.fenrilin.common.web.stripes.convert.extjs;

import com.fenrilin.common.web.stripes.action.data.DataFilter;

import java.util.Collection;
import java.util.Locale;

import net.sourceforge.stripes.validation.ScopedLocalizableError;
import net.sourceforge.stripes.validation.TypeConverter;
import net.sourceforge.stripes.validation.ValidationError;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Type converter for converting a string into an ExtJs data filter
 * specification.
 */
public class ExtJsDataFilterTypeConverter
    implements TypeConverter<DataFilter> {

  /** Logger instance. */
  private static final Logger log = LoggerFactory
      .getLogger(ExtJsDataFilterTypeConverter.class);

  /** {@inheritDoc} */
  public void setLocale(final Locale locale) {
    // No-op
  }

  /** {@inheritDoc} */
  public DataFilter convert(final String input,
      final Class<? extends DataFilter> targetType,
      final Collection<ValidationError> errors) {
    DataFilter result = null;
    try {
      // "[]" yields a filter with no criteria, while a lone JSON object is not a list and fails
      // mapping.
      result = new ExtJsDataFilter(input);
      if (log.isDebugEnabled()) {
        log.debug("Converted string value: {} to {}: {}", new Object[] { input,
            targetType.getSimpleName(), result });
      }
    } catch (IllegalArgumentException e) {
      if (log.isDebugEnabled()) {
        log.debug("Error converting string value: " + input + " to "
            + targetType.getSimpleName(), e);
      }
      errors.add(new ScopedLocalizableError("converter.extJsDataFilter",
          "invalidValue"));
    }
    return result;
  }

}
