/*
 * The two directions a sort criterion can take: ascending or descending.
 */
package com.fenrilin.common.web.stripes.action.data;

/**
 * Sort direction.
 */
public enum SortDirection
{
    ASC,
    DESC
}
