package com.fenrilin.common.type.enums;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A utility class that helps look up enum items by their value.
 */
public class EnumHelper {

	private static final Logger log = LoggerFactory.getLogger(EnumHelper.class);

	private EnumHelper() {
	}

	/** Fetches the enum item with the given value */
	public static <T extends IntEnum> T getEnumItem(Class<T> enumClazz, Integer value) {
		// Null when enumClazz is not an enum type, which makes the loop throw
		// NullPointerException.
		T[] enumItems = enumClazz.getEnumConstants();

		for (T item : enumItems) {
			// An item whose getValue is null throws NullPointerException here. A null value
			// argument never matches.
			if (item.getValue().equals(value)) {
				return item;
			}
		}

		// No match means the value is unknown, so an exception is thrown instead of returning
		// null.
		throw new RuntimeException("No enum item with value: " + value + " defined in " + enumClazz.getName());
	}

	/** Fetches the enum item with the given value */
	public static <T extends StringEnum> T getEnumItem(Class<T> enumClazz, String value) {
		T[] enumItems = enumClazz.getEnumConstants();

		for (T item : enumItems) {
			// Matching is exact and case-sensitive.
			if (item.getValue().equals(value)) {
				return item;
			}
		}

		throw new RuntimeException("No enum item with value: " + value + " defined in " + enumClazz.getName());
	}

}
