/*
 * Binds a request parameter to a JMX ObjectName by constructing one from the text. Syntax errors
 * become a validation error and a null result.
 */
package com.fenrilin.common.web.stripes.convert;

import java.util.Collection;
import java.util.Locale;

import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

import net.sourceforge.stripes.validation.ScopedLocalizableError;
import net.sourceforge.stripes.validation.TypeConverter;
import net.sourceforge.stripes.validation.ValidationError;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ObjectNameTypeConverter implements TypeConverter<ObjectName>
{
	private static final Logger log = LoggerFactory.getLogger(ObjectNameTypeConverter.class);


	public ObjectNameTypeConverter() { }


	@Override
	public void setLocale(Locale locale) { }


	@Override
	public ObjectName convert(String value, Class<? extends ObjectName> typeClass, Collection<ValidationError> errors)
	{
			ObjectName result = null;

			try
			{
				// "java.lang:type=Memory" parses. Text without a domain and key separator, such as
				// "memory", throws MalformedObjectNameException.
				result = new ObjectName(value);

				if (log.isDebugEnabled())
					log.debug("Converted string value: {} to {}: {}", new Object[] { value, typeClass.getSimpleName(), result });
			}
			catch (MalformedObjectNameException e)
			{
				if (log.isWarnEnabled())
					log.warn("Error converting string value: " + value + " to " + typeClass.getSimpleName(), e);

				// Only malformed-name exceptions are turned into this error; other exceptions from
				// the constructor pass on to the caller.
				errors.add(new ScopedLocalizableError("converter.objectName", "invalidValue"));
			}

			return result;
	}

}
