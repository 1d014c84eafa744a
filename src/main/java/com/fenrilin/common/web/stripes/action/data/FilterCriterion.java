/*
 * Serializable bean pairing a property name with the text value it is compared against; both
 * fields start null, and the getters and setters impose no checks.
 */
package com.fenrilin.common.web.stripes.action.data;

import java.io.Serializable;

/**
 * Filter criterion: the property must have the value, compared as text.
 */
public class FilterCriterion
    implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String property;
    private String value;

    public String getProperty()
    {
        return property;
    }

    public void setProperty(String property)
    {
        this.property = property;
    }

    public String getValue()
    {
        return value;
    }

    public void setValue(String value)
    {
        this.value = value;
    }
}
