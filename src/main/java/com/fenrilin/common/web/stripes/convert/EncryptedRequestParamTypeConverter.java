/*
 * Binds a request parameter by decrypting its text with the Spring requestParamEncryptor bean and
 * wrapping the clear text. Any failure is reported as a validation error instead of an exception.
 */
package com.fenrilin.common.web.stripes.convert;

import com.fenrilin.common.spring.SpringContext;
import com.fenrilin.common.web.stripes.type.EncryptedRequestParam;
import com.fenrilin.common.web.stripes.type.RequestParamEncryptor;

import java.util.Collection;
import java.util.Locale;

import net.sourceforge.stripes.validation.ScopedLocalizableError;
import net.sourceforge.stripes.validation.TypeConverter;
import net.sourceforge.stripes.validation.ValidationError;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EncryptedRequestParamTypeConverter implements TypeConverter<EncryptedRequestParam>
{
	private static final Logger log = LoggerFactory.getLogger(EncryptedRequestParamTypeConverter.class);


	private RequestParamEncryptor encryptor;


	/**
	 * Looks up the encryptor once. The Spring context must be current when Stripes asks the
	 * factory for this converter.
	 */
	protected EncryptedRequestParamTypeConverter()
	{
		// Lookup the SpringContext
		SpringContext springCtx = SpringContext.getCurrent();

		// Get the RequestParamEncryptor from the SpringContext
		encryptor = springCtx.getBean("requestParamEncryptor", RequestParamEncryptor.class);
	}


	@Override
	public void setLocale(Locale locale) { }


	/**
	 * Returns null whenever conversion fails. In that case exactly one error is added to the
	 * collection.
	 */
	@Override
	public EncryptedRequestParam convert(String cipherText, Class<? extends EncryptedRequestParam> typeClass, Collection<ValidationError> errors)
	{
		EncryptedRequestParam result = null;

		try
		{
			String clearText = encryptor.decrypt(cipherText);

			result = new EncryptedRequestParam(clearText);

			if (log.isDebugEnabled())
				log.debug("Converted string value: {} to {}: {}", new Object[] { cipherText, typeClass.getSimpleName(), result });
		}
		catch (Exception e)
		{
			// Catching every Exception means bad cipher text, runtime failures inside the
			// encryptor, and null handling all end as the same invalidValue error.
			if (log.isWarnEnabled())
				log.warn("Error converting string value: " + cipherText + " to " + typeClass.getSimpleName(), e);

			errors.add(new ScopedLocalizableError("converter.encryptedParam", "invalidValue"));
		}

		return result;
	}

}
