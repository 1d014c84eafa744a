/*
 * Property editor that turns text into a JMX ObjectName and back: setAsText parses the string, and
 * getAsText returns the held name's toString.
 */
package com.fenrilin.common.spring.editor;

import java.beans.PropertyEditorSupport;

import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ObjectNamePropertyEditor extends PropertyEditorSupport
{
	private static final Logger log = LoggerFactory.getLogger(ObjectNamePropertyEditor.class);

	@Override
	public void setAsText(final String text) throws IllegalArgumentException
	{
		try
		{
			setValue(new ObjectName(text));
		}
		catch (final MalformedObjectNameException e)
		{
			// Wraps the checked parse failure in the IllegalArgumentException that setAsText is
			// declared to throw.
			throw new IllegalArgumentException("Invalid " + ObjectName.class.getName() + " value.", e);
		}
	}

	@Override
	public String getAsText()
	{
		return getValue().toString();
	}
}
