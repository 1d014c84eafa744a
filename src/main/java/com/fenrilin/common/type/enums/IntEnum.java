package com.fenrilin.common.type.enums;

/**
 * Common interface for an Enum that holds an integer value.
 */
public interface IntEnum extends BaseEnum {

	/**
	 * Boxed Integer, so EnumHelper compares values with equals, not ==.
	 */
	Integer getValue();

}
