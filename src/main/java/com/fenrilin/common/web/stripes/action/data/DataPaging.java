/*
 * Cuts one page out of a list, given a start index and a page size; if either is null the whole
 * list is returned.
 */
package com.fenrilin.common.web.stripes.action.data;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class that provides data paging functionality.
 */
public class DataPaging extends AbstractDataTransformation
{
    private final static Logger log = LoggerFactory.getLogger(DataPaging.class);

    private Integer startAt;
    private Integer limit;

    public DataPaging(Integer startAt, Integer limit)
    {
        this.startAt = startAt;
        this.limit = limit;
    }

    public <T> List<T> apply(List<T> list)
    {
        if (startAt == null || limit == null)
            return list;

        if (startAt < 0)
            startAt = 0;

        if (limit < 0)
            limit = 0;

        if (list.isEmpty())
            return list;

        if (startAt >= list.size())
            return new ArrayList<T>();

        // Shrinks the page to what remains, e.g. size 10, startAt 8, limit 5 gives limit 2 and
        // elements 8 and 9. The clamped values stay stored in the fields of this instance.
        if (limit > list.size() - startAt)
            limit = list.size() - startAt;

        return list.subList(startAt, startAt + limit);
    }
}
