/*
 * Turns an encrypted request parameter wrapper into text by encrypting its clear value with the
 * requestParamEncryptor bean from Spring. The result is the cipher text that the matching type
 * converter decrypts back into a wrapper.
 */
package com.fenrilin.common.web.stripes.convert;

import com.fenrilin.common.security.XSecurityException;
import com.fenrilin.common.spring.SpringContext;
import com.fenrilin.common.web.stripes.type.EncryptedRequestParam;
import com.fenrilin.common.web.stripes.type.RequestParamEncryptor;

import java.util.Locale;

import net.sourceforge.stripes.exception.StripesRuntimeException;
import net.sourceforge.stripes.format.Formatter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EncryptedRequestParamFormatter implements Formatter<EncryptedRequestParam>
{
	private static final Logger log = LoggerFactory.getLogger(EncryptedRequestParamFormatter.class);


	/**
	 * Fetched once in the constructor and reused for every format call on this instance.
	 */
	private RequestParamEncryptor encryptor;


	/**
	 * Needs SpringContext.getCurrent() to return a context that holds a bean named
	 * requestParamEncryptor of the right type. The factory in this package calls this constructor
	 * each time a formatter is requested.
	 */
	protected EncryptedRequestParamFormatter()
	{
		// Lookup the SpringContext
		SpringContext springCtx = SpringContext.getCurrent();

		// Get the RequestParamEncryptor from the SpringContext
		encryptor = springCtx.getBean("requestParamEncryptor", RequestParamEncryptor.class);
	}


	/**
	 * Locale, type and pattern have no effect, because the output is always the encrypted value.
	 */
	@Override public void setFormatType(String formatType) { }
	@Override public void setFormatPattern(String formatPattern) { }
	@Override public void setLocale(Locale locale) { }


	public void init() { }


	@Override
	public String format(EncryptedRequestParam input)
	{
		String result;

		// The input must not be null, since its value is read before anything else.
		String clearText = input.getValue();

		try
		{
			result = encryptor.encrypt(clearText);
		}
		catch (XSecurityException e)
		{
			// The checked security exception is wrapped in the unchecked Stripes exception,
			// because format cannot declare checked exceptions.
			throw new StripesRuntimeException("Error encrypting clear text value: " + clearText, e);
		}

		if (log.isDebugEnabled())
			log.debug("Formatted {} value {} as: {}", new Object[] { input.getClass().getSimpleName(), input, result });

		return result;
	}

}
