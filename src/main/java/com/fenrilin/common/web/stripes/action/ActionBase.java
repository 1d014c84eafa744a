package com.fenrilin.common.web.stripes.action;

import com.fenrilin.common.i18n.I18n;
import com.fenrilin.common.text.StringUtils;
import com.fenrilin.common.web.SessionSystemData;
import com.fenrilin.common.web.WebConst;
import com.fenrilin.common.web.WebUtils;
import com.fenrilin.common.web.stripes.ResolutionHelper;
import com.fenrilin.common.web.stripes.StripesWebConst;
import com.fenrilin.common.web.stripes.msg.MessagesUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.sourceforge.stripes.action.ActionBean;
import net.sourceforge.stripes.action.ActionBeanContext;
import net.sourceforge.stripes.action.DefaultHandler;
import net.sourceforge.stripes.action.DontValidate;
import net.sourceforge.stripes.action.HttpCache;
import net.sourceforge.stripes.action.Resolution;
import net.sourceforge.stripes.controller.StripesFilter;
import net.sourceforge.stripes.validation.ScopedLocalizableError;
import net.sourceforge.stripes.validation.SimpleError;
import net.sourceforge.stripes.validation.ValidationError;
import net.sourceforge.stripes.validation.ValidationErrorHandler;
import net.sourceforge.stripes.validation.ValidationErrors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base for all action beans: context access, message helpers and a fallback default handler;
 * caching of responses is disabled.
 */
@HttpCache( allow = false )
public abstract class ActionBase implements ActionBean, ValidationErrorHandler, Serializable
{
	private static final long serialVersionUID = 1L;

	private static final Logger log = LoggerFactory.getLogger( ActionBase.class );

	/**
	 * Transient because the context holds the request and response; after deserialization it stays
	 * null until Stripes sets it again.
	 */
	protected transient ActionBeanContext actionBeanContext;


	public ActionBeanContext getContext ( )
	{
		return actionBeanContext;
	}

	public void setContext ( ActionBeanContext actionBeanContext )
	{
		this.actionBeanContext = actionBeanContext;
	}


	/**
	 * Catches requests that name no event in a subclass without its own default handler and
	 * answers with a not-found page.
	 */
	@DefaultHandler
	@DontValidate
	public Resolution onDefault0( )
	{
		if( log.isWarnEnabled( ) )
			log.warn( "Default event handler in: {} invoked. Action bean class: {} should probably implement a default handler.",
					  ActionBase.class.getName( ), this.getClass( ).getName( ) );

		return getResolutionHelper( ).errorPageNotFound( );
	}


	/**
	 * With a source page Stripes returns to it with the errors; without one, a fixed system page
	 * is used so the errors still get rendered.
	 */
	@Override
	public Resolution handleValidationErrors( ValidationErrors validationErrors )
		throws Exception
	{
		String sourcePage = getContext( ).getSourcePage( );

		if( sourcePage != null )
		{
			// A null resolution leaves the handling to Stripes.
			return null;
		}
		else
		{
			sourcePage = StripesWebConst.SYSTEM_PAGE_NO_SOURCE;

			if( log.isWarnEnabled( ) )
				log.warn( "No source page available for current request: {} and action bean: {}. Using system source page: {}",
						  new Object[] { getRequest( ).getRequestURI( ), this.getClass( ).getName( ), sourcePage } );

			return getResolutionHelper( ).forward( sourcePage );
		}
	}

	public Locale getLocale( )
	{
		return getContext( ).getLocale( );
	}

	protected HttpServletRequest getRequest( )
	{
		return getContext( ).getRequest( );
	}

	protected HttpServletResponse getResponse( )
	{
		return getContext( ).getResponse( );
	}

	protected HttpSession getSession( )
	{
		return getContext( ).getRequest( ).getSession( );
	}

	/**
	 * A new instance per call, built for the current request locale.
	 */
	protected I18n getI18n( )
	{
		return new I18n( getLocale( ) );
	}

	protected ResolutionHelper getResolutionHelper( )
	{
		return new ResolutionHelper( this );
	}


	protected void addSimpleValidationError( String msg,
											 Object... args )
	{
		if( log.isDebugEnabled( ) )
			log.debug( "Adding simple global validation error message, msg={}, arguments={}",
					   msg, StringUtils.dump( args ) );

		getContext( ).getValidationErrors( )
			.addGlobalError(
				new SimpleError( msg, args ) );
	}

	/**
	 * Adds a global validation error whose message is looked up by the given key, scoped to the
	 * class of this action bean.
	 *
	 * @param key
	 * @param args
	 */
	protected void addLocalizedValidationError( String key,
												Object... args )
	{
		if( log.isDebugEnabled( ) )
			log.debug( "Adding localized global validation error message, key={}, arguments={}",
					   key, StringUtils.dump( args ) );

		// The "validation.global" scope and bean class let Stripes look the key up first under
		// this bean's class.
		ScopedLocalizableError localizableError =
			new ScopedLocalizableError( "validation.global",
										key, args );

		localizableError.setBeanclass( this.getClass( ) );
		getContext( ).getValidationErrors( ).addGlobalError( localizableError );
	}

	protected void addSimpleFieldValidationError( String field,
												  String msg, Object... args )
	{
		if( log.isDebugEnabled( ) )
			log.debug( "Adding simple field validation error message, field={}, msg={}, arguments={}",
					   new Object[] { field, msg, StringUtils.dump( args ) } );

		getContext( ).getValidationErrors( )
			.add( field, new SimpleError( msg, args ) );
	}

	/**
	 * Works exactly the same way as the
	 * {@link #addLocalizedValidationError(String, Object...) global version} of this
	 * method except it adds the field name.
	 *
	 * @param field
	 * @param key
	 * @param args
	 */
	protected void addLocalizedFieldValidationError( String field,
													 String key, Object... args )
	{
		if( log.isDebugEnabled( ) )
			log.debug( "Adding localized field validation error message, field={}, key={}, arguments={}",
					   new Object[] { field, key, StringUtils.dump( args ) } );

		ScopedLocalizableError localizableError =
			new ScopedLocalizableError( "validation.field",
										key, args );

		localizableError.setBeanclass( this.getClass( ) );
		getContext( ).getValidationErrors( ).add( field, localizableError );
	}


	/**
	 * Adds the given fields to the validation errors map (with no messages) so that they can be
	 * highlighted as erroneous. This method expects absolute indexed field names.
	 *
	 * @param fields Absolute indexed field names.
	 */
	protected void addValidationErrorHighlightingToFields( String... fields )
	{
		if( log.isDebugEnabled( ) )
			log.debug( "Adding validation error hightlighting to fields: {}",
					   StringUtils.dump( fields ) );

		ValidationErrors errors = getContext( ).getValidationErrors( );

		for( String field : fields )
		{
			if( ! errors.containsKey( field ) )
			{
				errors.put( field, new ArrayList<ValidationError>( ) );
			}
		}
	}

	/**
	 * True if either validation errors or application error messages exist in the request.
	 */
	protected boolean hasErrors( )
	{
		return hasValidationErrors( )
			   || MessagesUtils.hasAppErrorMessages( getRequest( ) );
	}

	protected boolean hasValidationErrors( )
	{
		return ! getContext( ).getValidationErrors( ).isEmpty( );
	}

	protected boolean hasFieldValidationErrors( String field )
	{
		return getContext( ).getValidationErrors( ).containsKey( field );
	}


	/**
	 * Adds an application info message (NOT a validation error message) to the current request.
	 *
	 * @param msg
	 * @param args
	 */
	protected void addSimpleAppInfo( String msg, Object... args )
	{
		MessagesUtils.addSimpleAppInfo( getRequest( ), msg, args );
	}

	/**
	 * @param relativeKey The tail part of the message key, relative to the class name of this
	 * action bean. A key starting with @. is used as it is.
	 * @param args
	 * @see #addSimpleAppInfo(String, Object...)
	 */
	protected void addLocalizedAppInfo( String relativeKey,
										Object... args )
	{
		String absoluteKey = createAbsoluteMessageKey( relativeKey );
		MessagesUtils.addLocalizedAppInfo( getRequest( ), absoluteKey, args );
	}

	/**
	 * Adds an application warning message (NOT a validation error message) to the current request.
	 *
	 * @param msg
	 * @param args
	 */
	protected void addSimpleAppWarning( String msg, Object... args )
	{
		MessagesUtils.addSimpleAppWarning( getRequest( ), msg, args );
	}


	/**
	 * @param relativeKey The tail part of the message key, relative to the class name of this
	 * action bean. A key starting with @. is used as it is.
	 * @param args
	 */
	protected void addLocalizedAppWarning( String relativeKey,
										   Object... args )
	{
		String absoluteKey = createAbsoluteMessageKey( relativeKey );
		MessagesUtils.addLocalizedAppWarning( getRequest( ), absoluteKey, args );
	}


	/**
	 * Adds an application error message (NOT a validation error message) to the current request.
	 *
	 * @param msg
	 * @param args
	 */
	protected void addSimpleAppError( String msg, Object... args )
	{
		MessagesUtils.addSimpleAppError( getRequest( ), msg, args );
	}


	/**
	 * @param relativeKey The tail part of the message key, relative to the class name of this
	 * action bean. A key starting with @. is used as it is.
	 * @param args
	 */
	protected void addLocalizedAppError( String relativeKey,
										 Object... args )
	{
		String absoluteKey = createAbsoluteMessageKey( relativeKey );
		MessagesUtils.addLocalizedAppError( getRequest( ), absoluteKey, args );
	}


	/**
	 * @param relativeKey The tail part of the message key, relative to the class name of this
	 * action bean. A key starting with @. is used as it is.
	 * @param args
	 * @return The formatted message, or the absolute key if no message is found.
	 */
	protected String getLocalizedMessage( String relativeKey,
										  Object... args )
	{
		String absoluteKey = createAbsoluteMessageKey( relativeKey );

		ResourceBundle bundle =
			StripesFilter.getConfiguration( ).
				getLocalizationBundleFactory( ).getErrorMessageBundle( this.getLocale( ) );

		try
		{
			final String msgTemplate =
				bundle.getString( absoluteKey );

			return getI18n( ).formatMsg( msgTemplate, args );
		}
		catch( MissingResourceException ex )
		{
			if( log.isWarnEnabled( ) )
				log.warn( "Missing localized message, key: {}", absoluteKey );

			return absoluteKey;
		}
	}

	protected String getOwnPath( )
	{
		// getServletPath() OR getResolvedPath()
		return getContext( ).getRequest( ).getServletPath( );
	}

	protected void invalidateSession( )
	{
		HttpServletRequest request = getRequest( );
		HttpServletResponse response = getResponse( );

		// A null request means no context is available, and then nothing is invalidated.
		if( request != null )
		{
			SessionSystemData data = SessionSystemData.getData( request );

			// Only a flag is set here; the session itself is not invalidated at this point.
			data.setInvalidateSessionFlag( true );

			if( log.isDebugEnabled( ) )
				log.debug( "Requested invalidation of session: {} by setting the session invalidation flag.",
						   request.getSession( ).getId( ) );

			// Expires the session cookie in the browser.
			WebUtils.invalidateCookie( WebConst.COOKIE_JSESSIONID,
									   request,
									   response );
		}
	}

	private String createAbsoluteMessageKey( String relativeKey )
	{
		// For example "saved" in class a.b.Foo becomes "a.b.Foo.saved", while "@.common.saved" is
		// used unchanged.
		if( relativeKey.startsWith( "@." ) )
			// full-blown key defined manually -> absolute key is the same
			return relativeKey;
		else
			return getBaseResourceName( ) + '.' + relativeKey;
	}

	private String getBaseResourceName( )
	{
		return getClass( ).getName( );

	}
}
