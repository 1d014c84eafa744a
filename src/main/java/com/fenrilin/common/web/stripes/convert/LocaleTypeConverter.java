/*
 * Binds a request parameter to a Locale by finding an available JVM locale whose toString equals
 * the text exactly. If none matches, it adds a validation error and returns null.
 */
package com.fenrilin.common.web.stripes.convert;

import java.util.Collection;
import java.util.Locale;

import net.sourceforge.stripes.validation.ScopedLocalizableError;
import net.sourceforge.stripes.validation.TypeConverter;
import net.sourceforge.stripes.validation.ValidationError;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LocaleTypeConverter implements TypeConverter<Locale>
{
	private static final Logger log = LoggerFactory.getLogger(LocaleTypeConverter.class);


	public LocaleTypeConverter() { }


	@Override
	public void setLocale(Locale locale) { }


	@Override
	public Locale convert(String value, Class<? extends Locale> typeClass, Collection<ValidationError> errors)
	{
			Locale result = null;

			// The comparison is exact and case-sensitive: "en_US" matches, while "en-US" and
			// "EN_us" do not. Only locales the JVM reports as available can ever be returned.
			for (Locale locale : Locale.getAvailableLocales())
				if (locale.toString().equals(value))
				{
					result = locale;
					break;
				}

			// This also covers a null value, because equals(null) is false for every locale.
			if (result == null)
			{
				if (log.isWarnEnabled())
					log.warn("Error converting string value: {} to item.", value, typeClass.getSimpleName());

				errors.add(new ScopedLocalizableError("converter.locale", "invalidValue"));
			}
			else if (log.isDebugEnabled())
				log.debug("Converted string value: {} to {}: {}", new Object[] { value, typeClass.getSimpleName(), result });

			return result;
	}

}
