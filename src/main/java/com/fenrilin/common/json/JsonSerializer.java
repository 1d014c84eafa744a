package com.fenrilin.common.json;

/**
 * Both methods throw the unchecked JsonSerializerException on failure in the Jackson
 * implementation.
 */
public interface JsonSerializer {

	/**
	 * Serialize the given object to JSON.
	 * @param object
	 * @return a JSON string
	 */
	public String serializeObject(Object object);

	/**
	 * Deserialize JSON string to an object of the given type.
	 * @param json
	 * @param valueType
	 * @return an instance of the indicated type
	 */
	public <T> T deserializeObject(String json, Class<T> valueType);

}
