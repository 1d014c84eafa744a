package com.fenrilin.common.web.stripes.action;

import com.fenrilin.common.type.enums.StringEnum;

/**
 * Error categories sent to Ajax clients in the "errorType" field; each value equals its constant
 * name.
 */
public enum AjaxActionErrorType
	implements StringEnum
{
	APPLICATION( "APPLICATION" ),
	
	EXCEPTION( "EXCEPTION" ),

	/**
	 * Used when the request has failed validation.
	 */
	VALIDATION( "VALIDATION" ),

	/**
	 * Distinct type returned in case there is no event handler with particular name in the action
	 * bean.
	 */
	UNRECOGNIZED_EVENT( "UNRECOGNIZED_EVENT" );
	
	
	private final String value;

	private AjaxActionErrorType( String value )
	{
		this.value = value;
	}

	public String getName( )
	{
		return name( );
	}

	public int getOrdinal( )
	{
		return this.ordinal( );
	}

	public String getValue( )
	{
		return value;
	}

	/**
	 * Throws NullPointerException for a null value and IllegalArgumentException for an unknown
	 * one.
	 */
	public static AjaxActionErrorType fromValue( String value )
	{
		AjaxActionErrorType[] items = AjaxActionErrorType.values( );

		for( AjaxActionErrorType item : items )
		{
			if( value.equals( item.getValue( ) ) )
			{
				return item;
			}
		}

		throw new IllegalArgumentException(
			"No item with value: " + value + " defined in enum: " + AjaxActionErrorType.class.getSimpleName( ) );
	}
}
