package com.fenrilin.common.web.stripes.convert.extjs;

import com.fenrilin.common.web.stripes.action.data.DataFilter;
import com.fenrilin.common.web.stripes.action.data.FilterCriterion;

import java.io.IOException;
import java.util.List;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

/**
 * Implements support for ExtJs data filter JSON values into
 * DataFilter and Criterion values.
 */
class ExtJsDataFilter extends DataFilter {

  /** Serial version UID. */
  private static final long serialVersionUID = -2829461241835763284L;

  /** Jackson ObjectMapper to use for mapping JSON. */
  private static final ObjectMapper MAPPER = new ObjectMapper();

  /**
   * Hidden constructor.
   * 
   * @param json
   *          ExtJs JSON string for applying filtering.
   */
  protected ExtJsDataFilter(final String json) {
    // Criteria are appended to the list the superclass constructor sets up.
    super();
    try {
      // Read JSON into FilterCriterion objects
      List<FilterCriterion> criteria = MAPPER.readValue(json,
          new TypeReference<List<FilterCriterion>>() {
          });
      // Add to the list
      getCriteria().addAll(criteria);
    } catch (JsonParseException e) {
      throw new IllegalArgumentException("Error parsing JSON filter value: "
          + json, e);
    } catch (JsonMappingException e) {
      throw new IllegalArgumentException("Error mapping JSON filter value: "
          + json, e);
    } catch (IOException e) {
      throw new IllegalArgumentException("I/O error reading JSON filter value: "
          + json, e);
    }
  }

}
