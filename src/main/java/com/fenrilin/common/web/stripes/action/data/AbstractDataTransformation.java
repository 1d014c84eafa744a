/*
 * Shared helper for the list transformations: looks up an attribute's type by asking
 * ReflectionUtils on each map in turn.
 */
package com.fenrilin.common.web.stripes.action.data;

import com.fenrilin.common.json.JsonDataMap;
import com.fenrilin.common.reflection.ReflectionUtils;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

abstract class AbstractDataTransformation
{
    private static final Logger log = LoggerFactory.getLogger(AbstractDataTransformation.class);

    protected Class<?> getAttributeType(List<JsonDataMap> list, String attrName)
    {
        // Returns the type from the first map that yields one, or null if the list is empty or no
        // map does.
        for (final JsonDataMap map : list)
        {
            Class<?> attrType = ReflectionUtils.getPropertyType(map, attrName);

            if (attrType != null)
                return attrType;
        }
        return null;
    }
}
