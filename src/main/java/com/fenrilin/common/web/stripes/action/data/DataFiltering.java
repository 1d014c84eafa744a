/*
 * Filters a list of JSON data maps in place, keeping only the maps that satisfy every criterion of
 * the given filter. A null filter leaves the list untouched.
 */
package com.fenrilin.common.web.stripes.action.data;

import com.fenrilin.common.CommonUtils;
import com.fenrilin.common.json.JsonDataMap;
import com.fenrilin.common.reflection.ReflectionUtils;

import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class that encapsulates logic for data filtering.
 */
public class DataFiltering extends AbstractDataTransformation
{
    private final static Logger log = LoggerFactory.getLogger(DataFiltering.class);

    private DataFilter filter;

    public DataFiltering(DataFilter filter)
    {
        this.filter = filter;
    }

    public List<JsonDataMap> apply(List<JsonDataMap> list)
    {
        if (filter == null)
            return list;

        // Each criterion makes a full pass that removes non-matching maps, so criteria combine as
        // AND. The list must support Iterator.remove, and the same list is returned.
        for (final FilterCriterion criterion : filter.getCriteria())
        {
            for (Iterator<JsonDataMap> listIter = list.iterator(); listIter.hasNext();)
            {
                JsonDataMap map = listIter.next();

                if (!matches(map, criterion))
                    listIter.remove();
            }
        }
        return list;
    }

    private boolean matches(JsonDataMap map, FilterCriterion criterion)
    {
        Object propertyValue = ReflectionUtils.getProperty(map, criterion.getProperty());

        // Values are compared as strings, e.g. an Integer 5 becomes "5" before it is checked
        // against the criterion value.
        if (propertyValue != null)
            propertyValue = propertyValue.toString();

        return CommonUtils.safeEquals(criterion.getValue(), propertyValue);
    }
}
