/*
 * Turns an ExtJs sort parameter into a DataSorter for Stripes binding by handing the string to the
 * ExtJsDataSorter constructor, which reads it as a JSON array of SortCriterion objects. Any
 * failure there surfaces as an IllegalArgumentException, which is logged at debug level and
 * recorded as a localizable validation error, leaving the result null.
 */
package com.fenrilin.common.web.stripes.convert.extjs;

import com.fenrilin.common.web.stripes.action.data.DataSorter;

import java.util.Collection;
import java.util.Locale;

import net.sourceforge.stripes.validation.ScopedLocalizableError;
import net.sourceforge.stripes.validation.TypeConverter;
import net.sourceforge.stripes.validation.ValidationError;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Type converter for converting a string into an ExtJs data sort
 * specification.
 */
public class ExtJsDataSorterTypeConverter
    implements TypeConverter<DataSorter> {

  /** Logger instance. */
  private static final Logger log = LoggerFactory
      .getLogger(ExtJsDataSorterTypeConverter.class);

  /** {@inheritDoc} */
  public void setLocale(final Locale locale) {
    // No-op
  }

  /** {@inheritDoc} */
  public DataSorter convert(final String input,
      final Class<? extends DataSorter> targetType,
      final Collection<ValidationError> errors) {
    DataSorter result = null;
    try {
      // Direction values must spell a SortDirection constant name exactly, since they go through
      // valueOf; any other text fails mapping and ends in the catch below.
      result = new ExtJsDataSorter(input);
      if (log.isDebugEnabled()) {
        log.debug("Converted string value: {} to {}: {}", new Object[] { input,
            targetType.getSimpleName(), result });
      }
    } catch (IllegalArgumentException e) {
      if (log.isDebugEnabled()) {
        log.debug("Error converting string value: " + input + " to "
            + targetType.getSimpleName(), e);
      }
      errors.add(new ScopedLocalizableError("converter.extJsDataSorter",
          "invalidValue"));
    }
    return result;
  }

}
