package com.fenrilin.common.type.enums;

/**
 * Base interface for all SVL enum values.
 */
public interface SvlEnum extends IntEnum {

	/**
	 * An extra id kept separately from getValue. EnumHelper never looks at it.
	 */
	Integer getSvlId();

}
