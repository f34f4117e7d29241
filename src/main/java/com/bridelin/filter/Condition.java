/*
 * Renders one filter condition as SQL and supplies its bind values.
 */
package com.bridelin.filter;

import java.util.Vector;

public abstract class Condition
{
    public abstract String toSql(boolean valuesInQuery);
    public abstract void addParams(Vector params);
}
