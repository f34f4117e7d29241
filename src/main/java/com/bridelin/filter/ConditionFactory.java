/*
 * Converts a filter Hashtable into Condition objects. A table holding 'col' becomes one
 * ColumnCondition. An empty table yields no conditions. A table with exactly one other key becomes
 * a LogicalCondition chosen by that key. parseConditions therefore returns zero or one element, or
 * throws, and parseCondition narrows the result to exactly one.
 */
package com.bridelin.filter;

import java.util.Hashtable;

/**
 * This class provides an ability to build conditions on filter from
 * the Hashtable values.
 ***/
public final class ConditionFactory
{
    /**
     * Parse the filter into multiple possible hierarchical conditions.
     * Top level expression could contain as a root a 'AND' expression which should then
     * contain another expressions, 'OR' with expressions or 'NOT' expression or be a
     * final expression with specified column and operations etc.
     **/
    public static Condition[] parseConditions(Hashtable filter)
    {
        // 'col' is tested first, so a leaf table can carry 'op', 'val' and any other keys without
        // triggering the single-key rule below.
        if (filter.containsKey("col"))
        {
            Condition[] conditions = new Condition[1];
            byte op = ColumnCondition.OPERATION_EQ;

            if (!filter.containsKey("col"))
                throw new IllegalArgumentException("Wrong column condition specification." +
                		" Missing 'col' node.");
            if (!filter.containsKey("op"))
                throw new IllegalArgumentException("No operation specified for column condition.");
            if (!filter.containsKey("val"))
                throw new IllegalArgumentException("No value specified for column condition.");

            // The casts require String entries. Any other type throws ClassCastException.
            String col = (String) filter.get("col");
            String operation = (String)filter.get("op");
            // Names are matched case-insensitively: "StartsWith" gives OPERATION_STARTSWITH (7),
            // "IN" gives OPERATION_IN (14).
            if (operation.equalsIgnoreCase("eq"))
                op = ColumnCondition.OPERATION_EQ;
            else if (operation.equalsIgnoreCase("neq"))
                op = ColumnCondition.OPERATION_NEQ;
            else if (operation.equalsIgnoreCase("gt"))
                op = ColumnCondition.OPERATION_GT;
            else if (operation.equalsIgnoreCase("ge"))
                op = ColumnCondition.OPERATION_GE;
            else if (operation.equalsIgnoreCase("lt"))
                op = ColumnCondition.OPERATION_LT;
            else if (operation.equalsIgnoreCase("le"))
                op = ColumnCondition.OPERATION_LE;
            else if (operation.equalsIgnoreCase("like"))
                op = ColumnCondition.OPERATION_LIKE;
            else if (operation.equalsIgnoreCase("startswith"))
                op = ColumnCondition.OPERATION_STARTSWITH;
            else if (operation.equalsIgnoreCase("endswith"))
                op = ColumnCondition.OPERATION_ENDSWITH;
            else if (operation.equalsIgnoreCase("isnull"))
                op = ColumnCondition.OPERATION_ISNULL;
            else if (operation.equalsIgnoreCase("eq_ic"))
                op = ColumnCondition.OPERATION_EQ_IC;
            else if (operation.equalsIgnoreCase("like_ic"))
                op = ColumnCondition.OPERATION_LIKE_IC;
            else if (operation.equalsIgnoreCase("startswith_ic"))
                op = ColumnCondition.OPERATION_STARTSWITH_IC;
            else if (operation.equalsIgnoreCase("endswith_ic"))
                op = ColumnCondition.OPERATION_ENDSWITH_IC;
            else if (operation.equalsIgnoreCase("in"))
                op = ColumnCondition.OPERATION_IN;
            else
                throw new IllegalArgumentException("Unkown operation '" + operation + "'");

            //parse the value.
            Object sVal = filter.get("val");
            // The Java type of 'val' selects the constructor. String and Long are single values,
            // and Hashtable is the IN list. A Double or Boolean value throws. Example:
            // {col:"filter4", op:"gt", val:5L} gives ColumnCondition("filter4", 2, "5").
            ColumnCondition ret = null;
            //the simplest case, single value.
            if (sVal != null && sVal instanceof String)
                ret = new ColumnCondition(col, op, (String)sVal);
            else if (sVal != null && sVal instanceof Long)
                ret = new ColumnCondition(col, op, (Long)sVal);
            else  if (sVal != null && sVal instanceof Hashtable)
                ret = new ColumnCondition(col, op, (Hashtable)sVal);
            else
                throw new IllegalArgumentException("Passed value " + sVal + " is of unkown type.");
            conditions[0] = ret;
            return conditions;
        }
        else if (filter.size() <= 0)
            return new Condition[0];
        else if (filter.size() > 1)
        {
            // Reached when there is no 'col' and two or more keys, for example both an AND key and
            // an OR key.
            throw new IllegalArgumentException("There could be only one logical expression on this level of filter. " +
                    "Found " + filter.size());
        }
        else
        {
            //filter contain one of operations - NOT, AND or OR.
            //(there could be only one entry)
            Condition[] conditions = new Condition[1];

            Condition ret = null;

            // The keys are checked in the order NOT, AND, OR, and byte codes 2, 0 and 1 are passed
            // to LogicalCondition respectively. The nested value must be a Hashtable, or the cast
            // throws ClassCastException.
            if (filter.containsKey(LogicalCondition.NOT))
                ret = new LogicalCondition((byte) 2, (Hashtable)filter.get(LogicalCondition.NOT));
            else if (filter.containsKey(LogicalCondition.AND))
                ret = new LogicalCondition((byte) 0, (Hashtable)filter.get(LogicalCondition.AND));
            else if (filter.containsKey(LogicalCondition.OR))
                ret = new LogicalCondition((byte) 1, (Hashtable)filter.get(LogicalCondition.OR));
            else
                throw new IllegalArgumentException("Unkown logical operation.");

            conditions[0] = ret;

            return conditions;
        }
    }

    /**
     * tablename is used only in the error message. Because parseConditions returns at most one
     * element, the mismatch branch fires only for an empty filter, and then the listing loop
     * appends nothing.
     */
    public static Condition parseCondition(String tablename, Hashtable filter)
    {
        Condition[] conditions = parseConditions(filter);
        if (conditions.length != 1)
        {
            StringBuffer buf = new StringBuffer();
            for (int i = 0 ; i < conditions.length; i++)
            {
                buf.append(conditions[i].toString());
                buf.append("; ");
            }
            throw new IllegalArgumentException("Expected single entry for condition " +
                    tablename + " but found " + conditions.length + " : " + buf.toString());
        }
        return conditions[0];
    }
}
