/*
 * Replaces the Stripes formatter lookup for the project's own value types and leaves all other
 * types to the default factory. Each call checks the requested class against a fixed list of
 * types. It builds a new formatter for the first type that matches and hands it the locale, format
 * type and pattern. The formatters returned here turn values back into strings that the matching
 * converters from the type converter factory can read again.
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
import net.sourceforge.stripes.format.DefaultFormatterFactory;
import net.sourceforge.stripes.format.Formatter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CommonFormatterFactory extends DefaultFormatterFactory
{
	private static final Logger log = LoggerFactory.getLogger(CommonFormatterFactory.class);


	public CommonFormatterFactory() { super(); }


	@Override
	public void init(Configuration configuration) throws Exception
	{
		// The default factory has to be set up first, because types that match none of the checks
		// below are delegated to it.
		super.init(configuration);

		if (log.isInfoEnabled())
			log.info("Successfully initialized {}", getClass().getName());
	}


	@SuppressWarnings("unchecked")
	@Override
	public Formatter<?> getFormatter(Class<?> typeClass, Locale locale, String formatType, String formatPattern)
	{
		Formatter<?> formatter;

		// The checks run in order and use isAssignableFrom, so subclasses and implementors match
		// too. A class implementing both SvlEnum and IntEnum gets the SvlEnum formatter, so the
		// order matters when a branch is added.
		if (SvlEnum.class.isAssignableFrom(typeClass))
		{
			formatter = new SvlEnumFormatter<>();

			formatter.setLocale(locale);
			formatter.setFormatType(formatType);
			formatter.setFormatPattern(formatPattern);

			return formatter;
		}
		else if (IntEnum.class.isAssignableFrom(typeClass))
		{
			// The locale, type and pattern are still passed on here, but IntEnumFormatter ignores
			// them. The same is true of the string enum, encrypted parameter, locale and object
			// name formatters.
			formatter = new IntEnumFormatter<IntEnum>();

			formatter.setLocale(locale);
			formatter.setFormatType(formatType);
			formatter.setFormatPattern(formatPattern);

			return formatter;
		}
		else if (StringEnum.class.isAssignableFrom(typeClass))
		{
			formatter = new StringEnumFormatter<StringEnum>();

			formatter.setLocale(locale);
			formatter.setFormatType(formatType);
			formatter.setFormatPattern(formatPattern);

			return formatter;
		}
		else if (URL.class.isAssignableFrom(typeClass))
		{
			formatter = new URLFormatter();

			formatter.setLocale(locale);
			formatter.setFormatType(formatType);
			formatter.setFormatPattern(formatPattern);

			return formatter;
		}
		else if (EncryptedRequestParam.class.isAssignableFrom(typeClass))
		{
			// The constructor of this formatter looks up a Spring bean, so this branch depends on
			// the Spring context being in place when formatting happens.
			formatter = new EncryptedRequestParamFormatter();

			formatter.setLocale(locale);
			formatter.setFormatType(formatType);
			formatter.setFormatPattern(formatPattern);

			return formatter;
		}
		else if (Locale.class.isAssignableFrom(typeClass))
		{
			formatter = new LocaleFormatter();

			formatter.setLocale(locale);
			formatter.setFormatType(formatType);
			formatter.setFormatPattern(formatPattern);

			return formatter;
		}
		else if (ObjectName.class.isAssignableFrom(typeClass))
		{
			formatter = new ObjectNameFormatter();

			formatter.setLocale(locale);
			formatter.setFormatType(formatType);
			formatter.setFormatPattern(formatPattern);

			return formatter;
		}
		else
		{
			// For unmatched types the default factory's result is returned as it stands, and it is
			// logged at debug level to make the choice easy to trace.
			formatter = super.getFormatter(typeClass, locale, formatType, formatPattern);

			if (log.isDebugEnabled())
				log.debug("Returning default formatter: {} for type: {}, locale: {}, formatType: {} and formatPattern: {}", new Object[] { formatter, typeClass.getName(), locale, formatType, formatPattern });

			return formatter;
		}
	}

}
