/*
 * Writes a StringEnum as its string value, with no changes, for use as form and request text.
 */
package com.fenrilin.common.web.stripes.convert;

import com.fenrilin.common.type.enums.StringEnum;

import java.util.Locale;

import net.sourceforge.stripes.format.Formatter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StringEnumFormatter<T extends StringEnum> implements Formatter<T>
{
	private static final Logger log = LoggerFactory.getLogger(StringEnumFormatter.class);


	@Override public void setFormatType(String formatType) { }
	@Override public void setFormatPattern(String formatPattern) { }
	@Override public void setLocale(Locale locale) { }


	public void init() { }


	@Override
	public String format(T input)
	{
		String result;

		// Returns the constant's own value, which may be null if the enum allows it. The input
		// itself must not be null.
		result = input.getValue();

		if (log.isDebugEnabled())
			log.debug("Formatted {} value {} as: {}", new Object[] { input.getClass().getSimpleName(), input, result });

		return result;
	}

}
