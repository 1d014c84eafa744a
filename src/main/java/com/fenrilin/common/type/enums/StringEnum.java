package com.fenrilin.common.type.enums;

/**
 * Common interface for an Enum that holds a string value.
 */
public interface StringEnum extends BaseEnum {

	/**
	 * EnumHelper matches the lookup string against this value with equals.
	 */
	String getValue();

}
