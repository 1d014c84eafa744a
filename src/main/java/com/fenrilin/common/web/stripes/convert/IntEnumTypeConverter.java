/*
 * Binds a request parameter to an IntEnum constant. It parses the text as an int and returns the
 * first constant of the target enum whose value matches. Text that is not a number, and numbers
 * with no matching constant, both add the same validation error and return null.
 */
package com.fenrilin.common.web.stripes.convert;

import com.fenrilin.common.type.enums.IntEnum;

import java.util.Collection;
import java.util.Locale;

import net.sourceforge.stripes.validation.ScopedLocalizableError;
import net.sourceforge.stripes.validation.TypeConverter;
import net.sourceforge.stripes.validation.ValidationError;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IntEnumTypeConverter implements TypeConverter<IntEnum>
{
	private static final Logger log = LoggerFactory.getLogger(IntEnumTypeConverter.class);


	@Override
	public void setLocale(Locale locale) { }


	@Override
	public IntEnum convert(String value, Class<? extends IntEnum> typeClass, Collection<ValidationError> errors)
	{
		try
		{
			// Integer.parseInt accepts an optional sign and digits only, so "3" and "-3" parse but
			// " 3" and "3.0" throw.
			int intValue = Integer.parseInt(value);

			IntEnum result = null;

			// A linear scan over the declared constants. If two constants share a value, the one
			// declared first is returned.
			for (IntEnum state : typeClass.getEnumConstants())
				if (state.getValue().intValue() == intValue)
				{
					result = state;
					break;
				}

			// The value is a well-formed number but no constant carries it, for example 9 when
			// only 1 to 3 exist.
			if (result == null)
			{
				if (log.isWarnEnabled())
					log.warn("Error converting string value: {} to item.", value, typeClass.getSimpleName());

				errors.add(new ScopedLocalizableError("converter.enum", "notAnEnumeratedValue"));
				return null;
			}
			else if (log.isDebugEnabled())
				log.debug("Converted string value: {} to {}: {}", new Object[] { value, typeClass.getSimpleName(), result });

			return result;
		}
		catch (NumberFormatException e)
		{
			if (log.isWarnEnabled())
				log.warn("Error converting string value: " + value + " to " + typeClass.getSimpleName(), e);

			errors.add(new ScopedLocalizableError("converter.enum", "notAnEnumeratedValue"));
			return null;
		}
	}

}
