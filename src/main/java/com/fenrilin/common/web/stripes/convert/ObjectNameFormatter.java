/*
 * Writes a JMX ObjectName as its string form, which ObjectNameTypeConverter can parse back.
 */
package com.fenrilin.common.web.stripes.convert;

import java.util.Locale;

import javax.management.ObjectName;

import net.sourceforge.stripes.format.Formatter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ObjectNameFormatter implements Formatter<ObjectName>
{
	private static final Logger log = LoggerFactory.getLogger(ObjectNameFormatter.class);


	@Override public void setFormatType(String formatType) { }
	@Override public void setFormatPattern(String formatPattern) { }
	@Override public void setLocale(Locale locale) { }


	public void init() { }


	@Override
	public String format(ObjectName input)
	{
		String result;

		// Gives the name as ObjectName renders it, for example "java.lang:type=Memory". The input
		// must not be null.
		result = input.toString();

		if (log.isDebugEnabled())
			log.debug("Formatted {} value {} as: {}", new Object[] { ObjectName.class.getSimpleName(), input, result });

		return result;
	}

}
