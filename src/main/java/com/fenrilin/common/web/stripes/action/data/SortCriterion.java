/*
 * Serializable bean naming the property to sort by and its direction; the direction starts as
 * ascending, the property starts null, and neither setter rejects null.
 */
package com.fenrilin.common.web.stripes.action.data;

import java.io.Serializable;

/**
 * Sort criterion: the property to sort by and the direction.
 */
public class SortCriterion
    implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String property;
    private SortDirection direction = SortDirection.ASC;

    public String getProperty()
    {
        return property;
    }

    public void setProperty(String property)
    {
        this.property = property;
    }

    public SortDirection getDirection()
    {
        return direction;
    }

    public void setDirection(SortDirection direction)
    {
        this.direction = direction;
    }
}
