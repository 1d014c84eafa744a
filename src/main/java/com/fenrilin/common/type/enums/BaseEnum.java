package com.fenrilin.common.type.enums;

import java.io.Serializable;

/**
 * Base interface for all enum values.
 */
public interface BaseEnum extends Serializable {

	/**
	 * Implemented by enum types, so the common enum methods are available through this interface.
	 */
	String getName();

	int getOrdinal();

}
