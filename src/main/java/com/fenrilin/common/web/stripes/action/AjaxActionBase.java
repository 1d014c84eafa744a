/*
 * Makes Stripes action beans answer with JSON instead of forwarding to pages. Validation failures,
 * unknown events and application errors are each built as a JsonDataMap with success false, an
 * errorType from AjaxActionErrorType and an "errors" list whose maps each carry a "msg".
 * createJsonResolution then serializes that map with the serializer the subclass supplies and
 * streams it as UTF-8 application/json. Messages come from the inherited getLocalizedMessage, so
 * keys resolve against the concrete bean class unless they start with "@.".
 */
package com.fenrilin.common.web.stripes.action;

import com.fenrilin.common.CommonConst;
import com.fenrilin.common.json.JsonDataMap;
import com.fenrilin.common.json.JsonSerializer;
import com.fenrilin.common.web.WebUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;

import net.sourceforge.stripes.action.ActionBean;
import net.sourceforge.stripes.action.DefaultHandler;
import net.sourceforge.stripes.action.DontValidate;
import net.sourceforge.stripes.action.Resolution;
import net.sourceforge.stripes.action.StreamingResolution;
import net.sourceforge.stripes.controller.StripesConstants;
import net.sourceforge.stripes.util.UrlBuilder;
import net.sourceforge.stripes.validation.ScopedLocalizableError;
import net.sourceforge.stripes.validation.ValidationError;
import net.sourceforge.stripes.validation.ValidationErrors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AjaxActionBase extends ActionBase
{
	private static final long serialVersionUID = 1L;

	private static final Logger log = LoggerFactory.getLogger( AjaxActionBase.class );


	/**
	 * The base class returns null here so Stripes can go back to the source page, but this
	 * override always answers with a JSON validation response.
	 */
	@Override
	public Resolution handleValidationErrors( ValidationErrors validationErrors )
	{
		JsonDataMap json = getJsonValidationErrorsObject( validationErrors );
		return createJsonResolution( json );
	}


	/**
	 * Runs for requests that name no handled event. It answers UNRECOGNIZED_EVENT with one message
	 * whose "@." key stays absolute. If that key is missing from the bundle, the key itself
	 * becomes the message.
	 */
	@Override
	@DefaultHandler
	@DontValidate
	public Resolution onDefault0( )
	{
		if( log.isWarnEnabled( ) )
			log.warn( "Default event handler in: {} invoked.", AjaxActionBase.class.getName( ) );

		JsonDataMap jsRoot = new JsonDataMap( );
		jsRoot.put( "success", Boolean.FALSE );
		jsRoot.put( "errorType", AjaxActionErrorType.UNRECOGNIZED_EVENT );

		List<Map<String,Object>> jsErrors = new ArrayList<Map<String,Object>>( );
		JsonDataMap jsError = new JsonDataMap( );
		jsError.put( "msg",
					 getLocalizedMessage( "@.ajax_action.unrecognizedEvent", getClass( ).getName( ) ) );

		jsErrors.add( jsError );
		jsRoot.put( "errors", jsErrors );
		jsRoot.put( "source", getClass( ).getName( ) );

		return createJsonResolution( jsRoot );
	}

	/**
	 * msgKey is relative to the bean class: key "saveFailed" in bean a.b.FooAction looks up
	 * "a.b.FooAction.saveFailed". Unlike validation responses, no "source" entry is added.
	 */
	protected Resolution createJsonApplicationErrorResolution( String msgKey, Object... msgParams )
	{
		JsonDataMap jsRoot = new JsonDataMap( );
		jsRoot.put( "success", Boolean.FALSE );
		jsRoot.put( "errorType", AjaxActionErrorType.APPLICATION );

		List<Map<String,Object>> jsErrors = new ArrayList<Map<String,Object>>( );
		JsonDataMap jsError = new JsonDataMap( );
		jsError.put( "msg", getLocalizedMessage( msgKey, msgParams ) );
		jsErrors.add( jsError );

		jsRoot.put( "errors", jsErrors );

		return createJsonResolution( jsRoot );
	}

	protected Resolution createJsonApplicationErrorResolution( Class<? extends ActionBean> recoveryBeanType,
															   String eventName,
															   String msgKey,
															   Object... msgParams )
	{
		// The recovery URL points at the other bean's binding so the client can go there after the
		// error.
		UrlBuilder recoveryUrl = new UrlBuilder( Locale.ENGLISH, recoveryBeanType, false );
		// The event is added as Stripes' event-name parameter only when one is given, otherwise
		// the target's default handler applies.
		if( eventName != null )
			recoveryUrl.addParameter( StripesConstants.URL_KEY_EVENT_NAME, eventName );

		JsonDataMap jsRoot = new JsonDataMap( );
		jsRoot.put( "success", Boolean.FALSE );
		jsRoot.put( "errorType", AjaxActionErrorType.APPLICATION );

		List<Map<String,Object>> jsErrors = new ArrayList<Map<String,Object>>( );
		JsonDataMap jsError = new JsonDataMap( );
		jsError.put( "msg", getLocalizedMessage( msgKey, msgParams ) );
		jsErrors.add( jsError );

		jsRoot.put( "errors", jsErrors );
		jsRoot.put( "recoveryUrl", recoveryUrl.toString( ) );

		return createJsonResolution( jsRoot );
	}


	/**
	 * Use this method to create any JSON responses. It sets the content type and character
	 * encoding and returns the Resolution object.
	 *
	 * @param object The object to serialize as json.
	 * @return Returns the JSON Resolution object, which can be returned from the action method.
	 */
	protected Resolution createJsonResolution( Object object )
	{
		// The subclass supplies the serializer, which is fetched anew for each response.
		String json = getJsonSerializer( ).serializeObject( object );

		if( log.isDebugEnabled( ) )
			log.debug( "JSON response to {}:{}{}",
					   new Object[]
						   {
							   WebUtils.getRelativeRequestUrl( getRequest( ) ),
							   CommonConst.NL,
							   json
						   } );

		StreamingResolution res =
			new StreamingResolution( "application/json", json );

		// The charset is set explicitly so that non-ASCII messages reach the client intact.
		res.setCharacterEncoding( "UTF-8" );

		return res;
	}

	/**
	 * This method is used to create serialized errors, which are not part of default
	 * <pre>handleValidationErrors</pre> (request has passed the validation).
	 *
	 * @return JSON resolution with validation error json.
	 */
	protected Resolution createJsonValidationErrorsResolution( )
	{
		// Serializes errors collected in the context during the handler, for example after the
		// add*ValidationError calls of ActionBase.
		JsonDataMap json =
			getJsonValidationErrorsObject( getContext( ).getValidationErrors( ) );

		return createJsonResolution( json );
	}



	protected JsonDataMap getJsonValidationErrorsObject( ValidationErrors validationErrors )
	{
		JsonDataMap jsRoot = new JsonDataMap( );
		jsRoot.put( "success", Boolean.FALSE );
		jsRoot.put( "errorType", AjaxActionErrorType.VALIDATION );

		List<Map<String,Object>> jsErrors = new ArrayList<Map<String,Object>>( );
		JsonDataMap jsError;

		ScopedLocalizableError scopedValidError;
		Locale locale = this.getLocale( );

		// Each error of each field becomes its own entry, with its field name and submitted value.
		for( List<ValidationError> fieldErrors : validationErrors.values( ) )
		{
			for( ValidationError validError : fieldErrors )
			{
				jsError = new JsonDataMap( );
				jsError.put( "fieldName", validError.getFieldName( ) );
				jsError.put( "fieldValue", validError.getFieldValue( ) );

				try
				{
					jsError.put( "msg", validError.getMessage( locale ) );
				}
				catch( MissingResourceException ex )
				{
					// Fall back to the message key when no localized message exists.
					scopedValidError = (ScopedLocalizableError) validError;

					StringBuilder msg = new StringBuilder( scopedValidError.getBeanclass( ).getName( ) ).
						append( '.' ).append( scopedValidError.getFieldName( ) ).append( '.' ).
						append( scopedValidError.getKey( ) );

					jsError.put( "msg", msg.toString( ) );
				}

				jsErrors.add( jsError );
			}
		}

		jsRoot.put( "errors", jsErrors );
		jsRoot.put( "source", getClass( ).getName( ) );

		return jsRoot;
	}

	/**
	 * Each concrete bean decides which JsonSerializer writes its responses.
	 */
	protected abstract <T extends JsonSerializer> T getJsonSerializer( );

}
