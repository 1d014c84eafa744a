package com.fenrilin.common.json;

import com.fenrilin.common.DateTimeUtils;
import com.fenrilin.common.text.StringUtils;
import com.fenrilin.common.type.enums.IntEnum;
import com.fenrilin.common.type.enums.StringEnum;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.Version;
import org.codehaus.jackson.map.AnnotationIntrospector;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.SerializationConfig;
import org.codehaus.jackson.map.annotate.JsonSerialize;
import org.codehaus.jackson.map.introspect.JacksonAnnotationIntrospector;
import org.codehaus.jackson.map.module.SimpleModule;
import org.codehaus.jackson.xc.JaxbAnnotationIntrospector;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Serialize and deserialize JSON using the Jackson library.
 */
public class JacksonJsonSerializer implements JsonSerializer {

	/** Diagnostic logger. */
	private static final Logger log = LoggerFactory.getLogger(JacksonJsonSerializer.class);

	/** Internal Jackson JSON object mapper. 
	 * @see org.codehaus.jackson.map.ObjectMapper */
	private ObjectMapper objectMapper;

	/**
	 * Constructor.
	 */
	public JacksonJsonSerializer(){
		// Create Jackson object mapper instance
		this.objectMapper = new ObjectMapper();

		// Set object mapper properties here
		this.objectMapper.configure(DeserializationConfig.Feature.USE_GETTERS_AS_SETTERS, true);
		// With is-getters off, boolean isX() methods are not picked up as properties during
		// serialization.
		this.objectMapper.configure(SerializationConfig.Feature.AUTO_DETECT_IS_GETTERS, false);
		this.objectMapper.configure(SerializationConfig.Feature.INDENT_OUTPUT, true);
		// Dates are written as strings, and the Date and Calendar serializers below decide their
		// format.
		this.objectMapper.configure(SerializationConfig.Feature.WRITE_DATES_AS_TIMESTAMPS, false);
		// Null properties are left out of the output rather than written as null.
		this.objectMapper.setSerializationInclusion(JsonSerialize.Inclusion.NON_NULL);
		this.objectMapper.configure(SerializationConfig.Feature.WRITE_NULL_MAP_VALUES, false);
		// Objects with no serializable properties produce an empty JSON object instead of an
		// exception.
		this.objectMapper.configure(SerializationConfig.Feature.FAIL_ON_EMPTY_BEANS, false);
		
		// Set pair of introspectors here
		AnnotationIntrospector primaryIntrospector = new JacksonAnnotationIntrospector();
		AnnotationIntrospector secondaryIntrospector = new JaxbAnnotationIntrospector();
		// Jackson annotations are consulted first; JAXB annotations apply only where Jackson ones
		// give no answer.
		AnnotationIntrospector introspector = new AnnotationIntrospector.Pair(primaryIntrospector, secondaryIntrospector);
		this.objectMapper.setAnnotationIntrospector(introspector);

		// Configure custom serializers/deserializers
		SimpleModule module = new SimpleModule(getClass().getSimpleName(), new Version(1, 0, 0, null));
		// Core serializers are added before custom ones, so a subclass can register a serializer
		// for the same type in registerCustomSerializers.
		registerCoreSerializers(module, this.objectMapper);
		registerCustomSerializers(module, this.objectMapper);
		// The module is registered last, after both registration hooks have filled it.
		this.objectMapper.registerModule(module);
	}

	/**
	 * Register the core set of bundled Jackson serializers/deserializers.
	 * @param module
	 * @param objectMapper
	 */
	protected void registerCoreSerializers(SimpleModule module, ObjectMapper objectMapper){
		// Register date serializers
		module.addSerializer(new org.codehaus.jackson.map.JsonSerializer<Date>() {
			@Override
			public Class<Date> handledType() {return Date.class;}
			@Override
			public void serialize(Date value, JsonGenerator jgen, org.codehaus.jackson.map.SerializerProvider provider) throws IOException {
				// Format date in ISO 8601 YYYY-MM-DD format
				jgen.writeString(DateTimeUtils.formatDashedDateYYYYMMDD(value));
			}
		});
		// A Calendar keeps its own time zone in the output, unlike a Date, which is written as a
		// day only.
		module.addSerializer(new org.codehaus.jackson.map.JsonSerializer<Calendar>() {
			@Override
			public Class<Calendar> handledType() {return Calendar.class;}
			@Override
			public void serialize(Calendar value, JsonGenerator jgen, org.codehaus.jackson.map.SerializerProvider provider) throws IOException {
				// Format calendar in ISO 8601 (B) format
				jgen.writeString(DateTimeUtils.formatTimestampIso8601(value.getTimeInMillis(), value.getTimeZone()));
			}
		});
		
		// Register integer bound enumerated type
		module.addSerializer(new org.codehaus.jackson.map.JsonSerializer<IntEnum>() {
			// Integer-backed enums are written as their numeric value, not their name.
			@Override
			public Class<IntEnum> handledType() {return IntEnum.class;}
			@Override
			public void serialize(IntEnum value, JsonGenerator jgen, org.codehaus.jackson.map.SerializerProvider provider) throws IOException {
				// Format enumerated type integer value.
				jgen.writeNumber(value.getValue());
			}
		});
		
		// Register string bound enumerated type
		module.addSerializer(new org.codehaus.jackson.map.JsonSerializer<StringEnum>() {
			@Override
			public Class<StringEnum> handledType() {return StringEnum.class;}
			@Override
			public void serialize(StringEnum value, JsonGenerator jgen, org.codehaus.jackson.map.SerializerProvider provider) throws IOException {
				// Format enumerated type string value.
				jgen.writeString(value.getValue());
			}
		});
		
		// Register JSON snippet type
		module.addSerializer(new org.codehaus.jackson.map.JsonSerializer<JsonSnippet>() {
			@Override
			public Class<JsonSnippet> handledType() {return JsonSnippet.class;}
			@Override
			public void serialize(JsonSnippet value,
					org.codehaus.jackson.JsonGenerator jgen,
					org.codehaus.jackson.map.SerializerProvider provider)
					throws java.io.IOException, org.codehaus.jackson.JsonGenerationException {
				// A blank snippet becomes JSON null, since raw output of an empty string would
				// leave the document malformed.
				if (StringUtils.isBlank(value.getSnippet())){
					// If JSON snippet is empty, output a null value
					jgen.writeNull();
				}
				else {
					// Write out JSON snippet, but do not include any quotes
					// or formatting. If this snippet is just text, it will
					// need to be wrapped in quotes and potentially escaped.
					jgen.writeRawValue(value.getSnippet());
				}
			}
		});
		
	}
	
	/**
	 * Register custom serializers/deserializers.
	 * @param module
	 * @param objectMapper
	 */
	protected void registerCustomSerializers(SimpleModule module, ObjectMapper objectMapper){
		// No custom serializers/deserializers to register for this implementation. 
	}

	/**
	 * Serialize the given object to JSON.
	 * @param object
	 * @return a JSON string
	 */
	@Override
	public String serializeObject(Object object) {
		try {
			return this.objectMapper.writeValueAsString(object);
		}
		catch (IOException e) {
			// The object's toString is put into the message, so a failing toString can hide the
			// original error.
			String exceptionMsg = "Error serializing object: " + object + " to JSON.";
			throw new JsonSerializerException(exceptionMsg, e);
		}
	}

	/**
	 * Deserialize JSON string to an object of the given type.
	 * @param json
	 * @param valueType
	 * @return an instance of the indicated type
	 */
	@Override
	public <T> T deserializeObject(String json, Class<T> valueType) {
		try {
			return this.objectMapper.readValue(json, valueType);
		}
		catch (IOException e) {
			// The full JSON text goes into the message, which can be long for large inputs.
			String exceptionMsg = "Error deserializing JSON: " + json + " to " + valueType.getName() + " instance.";
			throw new JsonSerializerException(exceptionMsg, e);
		}
	}

}
