/*
 * Unchecked exception built on BaseRuntimeException, with the usual four constructors that pass
 * the message and cause straight to the superclass.
 */
package com.fenrilin.common.spring;

import com.fenrilin.common.ex.BaseRuntimeException;

public class BeanInitializationRTException extends BaseRuntimeException
{

	public BeanInitializationRTException()
	{
		super();
	}

	public BeanInitializationRTException(String message)
	{
		super(message);
	}

	public BeanInitializationRTException(String message, Throwable cause)
	{
		super(message, cause);
	}

	public BeanInitializationRTException(Throwable cause)
	{
		super(cause);
	}
}
