/*
 * Keeps NameBasedActionResolver's lookup but, when no bean matches a binding, logs at debug level
 * and returns null.
 */
package com.fenrilin.common.web.stripes.action;

import net.sourceforge.stripes.action.ActionBean;
import net.sourceforge.stripes.action.ActionBeanContext;
import net.sourceforge.stripes.controller.NameBasedActionResolver;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CommonActionResolver extends NameBasedActionResolver
{
	private static final Logger log = LoggerFactory.getLogger( CommonActionResolver.class );


	@Override
	protected ActionBean handleActionBeanNotFound( ActionBeanContext context, String urlBinding )
	{
		if( log.isDebugEnabled( ) )
			log.debug( "No action bean bound to: {} has been found.", urlBinding );

		// A null return means no bean is made for this binding.
		return null;
	}
}
