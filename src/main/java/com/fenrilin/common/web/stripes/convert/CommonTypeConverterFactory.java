/*
 * Replaces the Stripes type converter lookup for the project's own value types. It checks the
 * class in the same order as the formatter factory and falls back to the default factory for every
 * other type. A new converter is built for each call. Any exception, including one from a
 * converter's constructor, is logged as a warning and rethrown unchanged.
 */
package com.fenrilin.common.web.stripes.convert;

import com.fenrilin.common.type.enums.IntEnum;
import com.fenrilin.common.type.enums.StringEnum;
import com.fenrilin.common.type.enums.SvlEnum;
import com.fenrilin.common.web.stripes.type.EncryptedRequestParam;

import java.net.URL;
import java.util.Locale;

import javax.management.ObjectName;

import net.sourceforge.stripes.config.Configuration;
import net.sourceforge.stripes.validation.DefaultTypeConverterFactory;
import net.sourceforge.stripes.validation.TypeConverter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CommonTypeConverterFactory extends DefaultTypeConverterFactory
{
	private static final Logger log = LoggerFactory.getLogger(CommonTypeConverterFactory.class);


	public CommonTypeConverterFactory() { super(); }


	@Override
	public void init(Configuration configuration)
	{
		super.init(configuration);

		if (log.isInfoEnabled())
			log.info("Successfully initialized {}", getClass().getName());
	}


	@SuppressWarnings("unchecked")
	@Override
	public TypeConverter<?> getTypeConverter(Class typeClass, Locale locale) throws Exception
	{
		try
		{
			TypeConverter<?> converter;

			// The order and the isAssignableFrom matching are the same as in the formatter
			// factory, so each type parses with the converter paired to the formatter that wrote
			// it.
			if (SvlEnum.class.isAssignableFrom(typeClass))
			{
				converter = new SvlEnumTypeConverter();
				converter.setLocale(locale);
			}
			else if (IntEnum.class.isAssignableFrom(typeClass))
			{
				converter = new IntEnumTypeConverter();
				converter.setLocale(locale);
			}
			else if (StringEnum.class.isAssignableFrom(typeClass))
			{
				converter = new StringEnumTypeConverter();
				converter.setLocale(locale);
			}
			else if (URL.class.isAssignableFrom(typeClass))
			{
				converter = new URLTypeConverter();
				converter.setLocale(locale);
			}
			else if (EncryptedRequestParam.class.isAssignableFrom(typeClass))
			{
				// Its constructor fetches the encryptor bean from Spring. A failed lookup lands in
				// the catch below.
				converter = new EncryptedRequestParamTypeConverter();
				converter.setLocale(locale);
			}
			else if (Locale.class.isAssignableFrom(typeClass))
			{
				converter = new LocaleTypeConverter();
				converter.setLocale(locale);
			}
			else if (ObjectName.class.isAssignableFrom(typeClass))
			{
				converter = new ObjectNameTypeConverter();
				converter.setLocale(locale);
			}
			else
				converter = super.getTypeConverter(typeClass, locale);

			if (log.isDebugEnabled())
				log.debug("Returning type converter: " + converter + " for type: " + typeClass);

			return converter;
		}
		catch (Exception e)
		{
			// Rethrowing keeps the caller's behaviour as it was and adds only a log line naming
			// the type.
			log.warn("Error getting type converter for type: " + typeClass);
			throw e;
		}
	}

}
