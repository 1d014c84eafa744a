/*
 * Sorts a list of JSON data maps in place by one property, using the first criterion of a
 * DataSorter and the given locale. The property's type is taken from the first map that has one.
 * If no type is found the list is left unsorted, and a type that is not Comparable raises
 * WebException before any sorting.
 */
package com.fenrilin.common.web.stripes.action.data;

import com.fenrilin.common.CommonUtils;
import com.fenrilin.common.json.JsonDataMap;
import com.fenrilin.common.reflection.ReflectionUtils;
import com.fenrilin.common.web.WebException;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class that encapsulates logic for data sorting.
 */
public class DataSorting extends AbstractDataTransformation
{
    private final static Logger log = LoggerFactory.getLogger(DataSorting.class);

    private Locale locale;

    private DataSorter sorter;

    public DataSorting(Locale locale, DataSorter sorter)
    {
        this.locale = locale;
        this.sorter = sorter;
    }

    public List<JsonDataMap> apply(List<JsonDataMap> list)
    {
        if (sorter == null || sorter.getCriteria().isEmpty())
            return list;

        // Only the first criterion is used.
        final SortCriterion sortCriterion = sorter.getCriteria().get(0);

        // Comparison of attribute values is done only if their type supports it.
        Class<?> sortByType = getAttributeType(list, sortCriterion.getProperty());

        if (sortByType == null)
            return list;

        if (!Comparable.class.isAssignableFrom(sortByType))
            throw new WebException("Type of the sort-by attribute must extend " + Comparable.class.getName());

        // Collections.sort is stable, so maps with equal values keep their relative order. Values
        // are fetched on each comparison and compared through CommonUtils.safeCompare with the
        // locale.
        Collections.sort(list, new Comparator<JsonDataMap>()
        {
            public int compare(JsonDataMap map1, JsonDataMap map2)
            {
                Comparable v1 = (Comparable)ReflectionUtils.getProperty(map1, sortCriterion.getProperty());
                Comparable v2 = (Comparable)ReflectionUtils.getProperty(map2, sortCriterion.getProperty());

                int result = CommonUtils.safeCompare(v1, v2, locale);

                // Any direction other than ASC reverses the comparison.
                return sortCriterion.getDirection() == SortDirection.ASC ? result : -result;
            }
        });
        return list;
    }
}
