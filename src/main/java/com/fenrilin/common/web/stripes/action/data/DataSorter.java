/*
 * Serializable holder of an ordered list of sort criteria that starts empty. setCriteria replaces
 * the list, addCriterion appends to whichever list is current, and DataSorting reads only the
 * first entry.
 */
package com.fenrilin.common.web.stripes.action.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Data sorter.
 */
public class DataSorter
    implements Serializable
{
    private static final long serialVersionUID = 3512742469918686996L;

    private List<SortCriterion> criteria;

    public DataSorter()
    {
        criteria = new ArrayList<SortCriterion>();
    }

    public List<SortCriterion> getCriteria()
    {
        return criteria;
    }

    public void setCriteria(List<SortCriterion> criteria)
    {
        this.criteria = criteria;
    }

    public void addCriterion(SortCriterion criterion)
    {
        criteria.add(criterion);
    }
}
