/*
 * Parses the filter table once at construction. It then renders a WHERE clause that is always
 * scoped by pool id and, when given, by pool group, using only placeholders. addParams must be
 * called with a poolGroup that is null exactly when toSql's was, so that the bind values line up
 * with the placeholders.
 */
package com.bridelin.filter;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Represents filter clause.
 */
public final class FilterClause
{
    public final Condition[] conditions;
	private final Hashtable source;

    public FilterClause(Hashtable source)
    {
        this.source = source;

        this.conditions = ConditionFactory.parseConditions(this.source);
    }

    /**
     * Example: poolGroup "g" and one eq condition on key give "poolid = ? and poolgroup = ? and
     * key =  ? ".
     */
    public final String toSql(String poolGroup)
    {
        StringBuffer whereClause = new StringBuffer();
        whereClause.append("poolid = ?");

        if (poolGroup != null)
        {
            whereClause.append(" and poolgroup = ?");
        }

        StringBuffer cond = new StringBuffer();
        for (int i = 0; i < this.conditions.length; i++)
        {
            if (i > 0)
                cond.append(" and ");
            cond.append(this.conditions[i].toSql(false));
        }

        if (cond.length() > 0)
        {
            whereClause.append(" and ");
            whereClause.append(cond.toString());
        }

        return whereClause.toString();
    }

    /**
     * The order mirrors toSql: poolId, then poolGroup if it is non-null, then each condition's
     * values.
     */
    public final void addParams(Vector params, long poolId, String poolGroup)
    {
        params.add(new Long(poolId));

        if (poolGroup != null)
            params.add(poolGroup);

        for (int i = 0; i < conditions.length; i++)
        {
            conditions[i].addParams(params);
        }
    }
}
