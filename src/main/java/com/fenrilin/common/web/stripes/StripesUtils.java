/*
 * Utilities for Stripes action beans. They fetch the bean handling the current request, resolve
 * bean types and URL bindings through the Stripes configuration, remove session-scoped beans and
 * flatten validation errors into text. The getUrlBinding overloads all end in the three-argument
 * one, which the unbind methods use to build the session attribute key. Methods reaching
 * StripesFilter.getConfiguration need the Stripes filter to be configured.
 */
package com.fenrilin.common.web.stripes;

import com.fenrilin.common.CommonConst;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import net.sourceforge.stripes.action.ActionBean;
import net.sourceforge.stripes.controller.ActionResolver;
import net.sourceforge.stripes.controller.StripesFilter;
import net.sourceforge.stripes.util.UrlBuilder;
import net.sourceforge.stripes.validation.ValidationError;
import net.sourceforge.stripes.validation.ValidationErrors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class StripesUtils
{
	private static final Logger log = LoggerFactory.getLogger( StripesUtils.class );

	private StripesUtils( )
	{
	}

	public static <T extends ActionBean> T getCurrentActionBean( HttpServletRequest req )
	{
		// Stripes keeps the bean for the request under "actionBean". The cast is unchecked, so a
		// wrong T fails only where the caller uses the result, and the method returns null when no
		// bean is set.
		return (T) req.getAttribute( "actionBean" );
	}

	public static Class<? extends ActionBean> getActionBeanType( String bindingUrl )
	{
		ActionResolver resolver =
			StripesFilter.getConfiguration( ).getActionResolver( );

		return resolver.getActionBeanType( bindingUrl );
	}

	public static <T extends ActionBean> String getUrlBinding( Class<T> beanType )
	{
		return getUrlBinding( beanType, null );
	}

	public static <T extends ActionBean> String getUrlBinding( Class<T> beanType,
															   String eventName )
	{
		return getUrlBinding( beanType, eventName, Collections.emptyMap( ) );
	}

	public static <T extends ActionBean> String getUrlBinding( Class<T> beanType, String eventName, Map<?,?> params )
	{
		// Locale.ENGLISH fixes how parameter values are formatted, whatever the user's locale.
		UrlBuilder urlBuilder = new UrlBuilder( Locale.ENGLISH, beanType, false );
		// The shorter overloads pass a null event here and an empty map below.
		urlBuilder.setEvent( eventName );
		urlBuilder.addParameters( params );

		return urlBuilder.toString( );
	}

	public static void unbindCurrentSessionScopeActionBean( HttpServletRequest req )
	{
		// Needs a current bean: with none, the getClass call in the delegate throws a
		// NullPointerException.
		unbindSessionScopeActionBean( req, getCurrentActionBean( req ) );
	}

	public static <T extends ActionBean> void unbindSessionScopeActionBean( HttpServletRequest req,
																			T actionBean )
	{
		// getSession() creates a session if the request has none.
		HttpSession session = req.getSession( );
		// The session key is the class's bare URL binding, with no event or parameters.
		String urlBinding = getUrlBinding( actionBean.getClass( ) );
		session.removeAttribute( urlBinding );
	}

	public static String dumpValidationErrors( ValidationErrors validationErrors,
											   Locale locale )
	{
		StringBuilder dump =
			new StringBuilder(  );

		// Messages are joined with CommonConst.NL only between entries. Errors A and B give "A" NL
		// "B", and no errors give an empty string.
		for( List<ValidationError> errors : validationErrors.values( ) )
		{
			Iterator<ValidationError> errorIter = errors.iterator( );

			while( errorIter.hasNext( ) )
			{
				if( dump.length( ) > 0 )
				{
					dump.append( CommonConst.NL );
				}

				dump.append( errorIter.next( ).getMessage( locale ) );
			}
		}

		return dump.toString( );
	}
}
