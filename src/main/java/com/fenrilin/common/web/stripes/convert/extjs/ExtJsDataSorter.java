package com.fenrilin.common.web.stripes.convert.extjs;

import com.fenrilin.common.web.stripes.action.data.DataSorter;
import com.fenrilin.common.web.stripes.action.data.SortCriterion;
import com.fenrilin.common.web.stripes.action.data.SortDirection;

import java.io.IOException;
import java.util.List;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.Version;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.DeserializationContext;
import org.codehaus.jackson.map.JsonDeserializer;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.module.SimpleModule;
import org.codehaus.jackson.type.TypeReference;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements support for ExtJs data sort JSON values into
 * DataSorter and SortCriterion values.
 */
class ExtJsDataSorter extends DataSorter {

  /** Serial version UID. */
  private static final long serialVersionUID = -7377360744269911371L;

  /** Logger instance. */
  private static final Logger log = LoggerFactory
      .getLogger(ExtJsDataSorter.class);

  /** Jackson ObjectMapper to use for mapping JSON. */
  private static final ObjectMapper MAPPER;

  static {
    // Jackson object mapper
    MAPPER = new ObjectMapper();
    // Try to set all properties, even if a getter cannot find a corresponding
    // setter
    MAPPER.configure(DeserializationConfig.Feature.USE_GETTERS_AS_SETTERS, true);
    // Create a module for the custom deserializers
    SimpleModule module =
        new SimpleModule("ExtJsDataSorterModule", new Version(1, 0, 0, null));
    // Add deserializers
    module.addDeserializer(SortDirection.class,
        new JsonDeserializer<SortDirection>() {
          /** {@inheritDoc} */
          public SortDirection deserialize(final JsonParser jp,
              final DeserializationContext ctxt) throws IOException {
            try {
              // valueOf needs an exact constant name with matching case, so "asc" fails where
              // "ASC" passes.
              return SortDirection.valueOf(jp.getText());
            } catch (IllegalArgumentException e) {
              if (log.isErrorEnabled()) {
                log.error("Error deserializing sort direction value: "
                    + jp.getText(), e);
              }
              // A mapping exception here reaches the constructor's JsonMappingException branch and
              // is rethrown as IllegalArgumentException.
              throw ctxt.weirdStringException(SortDirection.class, jp.getText());
            }
          }
        });
    // Add the module
    MAPPER.registerModule(module);
  }

  /**
   * Hidden constructor.
   * 
   * @param json
   *          ExtJs JSON string for applying sorting.
   */
  protected ExtJsDataSorter(final String json) {
    super();
    // The JSON must be an array of sort criteria; anything else fails and is reported as an
    // IllegalArgumentException.
    try {
      // Read JSON into SortCriterion objects
      List<SortCriterion> criteria = MAPPER.readValue(json,
          new TypeReference<List<SortCriterion>>() {
          });
      // Add to the list
      getCriteria().addAll(criteria);
    } catch (JsonParseException e) {
      throw new IllegalArgumentException("Error parsing JSON sort value: "
          + json, e);
    } catch (JsonMappingException e) {
      throw new IllegalArgumentException("Error mapping JSON sort value: "
          + json, e);
    } catch (IOException e) {
      throw new IllegalArgumentException("I/O error reading JSON sort value: "
          + json, e);
    }
  }

}
