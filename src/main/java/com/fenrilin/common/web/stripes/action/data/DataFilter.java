/*
 * Serializable holder for the filter criteria of a data request: the list starts empty, and its
 * setter stores the caller's list itself without copying it.
 */
package com.fenrilin.common.web.stripes.action.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Data filter: rows must match every criterion.
 */
public class DataFilter
    implements Serializable
{
    private static final long serialVersionUID = 1L;

    private List<FilterCriterion> criteria = new ArrayList<FilterCriterion>();

    public List<FilterCriterion> getCriteria()
    {
        return criteria;
    }

    public void setCriteria(List<FilterCriterion> criteria)
    {
        this.criteria = criteria;
    }
}
