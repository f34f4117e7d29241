/*
 * Checks one column/operation/value triple when it is built, then renders it as SQL, either with
 * the value written into the text or with '?' placeholders, and supplies the matching bind values.
 * toSql(false) and addParams have to stay in step: for every placeholder toSql writes, addParams
 * appends one value, in the same order. For IN, both methods walk the same values.elements()
 * enumeration, so the table must not change between the two calls. Column names are limited to a
 * fixed set. key, description and filter1–3 are text columns. filter4–6 are numeric: they reject
 * string operations and values that are not integers.
 */
package com.bridelin.filter;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * That class represents condition in relation to one of the table columns.
 * The following operations are possible:
 * eq: col=val,
 * neq: col!=val,
 * gt: col>val,
 * ge: col>=val,
 * lt: col<val,
 * le: col<= val,
 * like: col like val,
 * startswith: col like val%,
 * endswith: col like %val,
 * isnull: col is null
 * in: col in (val1, val2, val3)
 *
 * */
public final class ColumnCondition extends Condition
{
    /**
     * Matched case-insensitively against the eight allowed names and written into the SQL exactly
     * as given, without quoting.
     */
    private final String column;

    /**
     * Different possible operations between column and value.
     * Operations:
     * 0 eq
     * 1 neq
     * 2 gt
     * 3 ge
     * 4 lt
     * 5 le
     * 6 like
     * 7 startswith
     * 8 endswith
     * 9 isnull
     * 10 eq_ic
     * 11 like_ic
     * 12 startswith_ic
     * 13 endswith_ic
     * 14 value is table of values (in operation)
     **/
    private final byte operation;

    /**
     * Set only by validateColumn. It decides whether inlined values are quoted and whether
     * addParams binds a Long or a String.
     */
    private boolean numeric;
    /**
     * Holds "" for IN conditions, which keep their operands in values instead.
     */
    private final String value;

    /** used for in operation */
    private Hashtable values;

    /**
     * These codes follow the numbering in the operation javadoc above, and ConditionFactory maps
     * operation names onto them.
     */
    final static byte OPERATION_EQ = 0;
    final static byte OPERATION_NEQ = 1;
    final static byte OPERATION_GT = 2;
    final static byte OPERATION_GE = 3;
    final static byte OPERATION_LT = 4;
    final static byte OPERATION_LE = 5;
    final static byte OPERATION_LIKE = 6;
    final static byte OPERATION_STARTSWITH = 7;
    final static byte OPERATION_ENDSWITH = 8;
    final static byte OPERATION_ISNULL = 9;
    final static byte OPERATION_EQ_IC = 10;
    final static byte OPERATION_LIKE_IC = 11;
    final static byte OPERATION_STARTSWITH_IC = 12;
    final static byte OPERATION_ENDSWITH_IC = 13;
    final static byte OPERATION_IN = 14;

    /**
     * column is assigned before validation because validateColumn reads this.column, not its
     * parameter. With a null value, validateColumn skips the numeric parse, so the null check
     * below is the one that throws.
     */
    public ColumnCondition(String column, byte operation, String value)
    {
        this.column = column;
        this.operation = operation;

        //determine if column is or is not numeric.
        validateColumn(column, operation, value);

        this.value = value;
        if (value == null)
            throw new IllegalArgumentException("Value cannot be a null value!");
    }

    /**
     * The Long is turned into text, so numeric columns parse it again in validateColumn. A null
     * Long throws NullPointerException before any check runs.
     */
    public ColumnCondition(String column, byte operation, Long value)
    {
        this(column, operation, value.toString());
    }

    /**
     * validateColumn skips the numeric parse for a Hashtable, so entries for a numeric column are
     * not checked here. value is set to "" so that toSql's replace call never sees null.
     */
    public ColumnCondition(String column, byte operation, Hashtable values)
    {
        this.column = column;
        this.operation = operation;
        if (this.operation != OPERATION_IN)
            throw new IllegalArgumentException("Table of values are allowed only with IN operation.");
        //determine if column is or is not numeric.
        validateColumn(column, operation, values);
        this.values = values;
        this.value = "";
    }

    /**
     * Either sets numeric or throws IllegalArgumentException. The column name is the only thing
     * that decides which branch runs.
     */
    private void validateColumn(String column, byte operation, Object desiredValue)
    {
        if (this.column.equalsIgnoreCase("key") || this.column.equalsIgnoreCase("description") ||
                this.column.equalsIgnoreCase("filter1") ||
                this.column.equalsIgnoreCase("filter2") || this.column.equalsIgnoreCase("filter3"))
        {
            numeric = false;
        }
        else if (this.column.equalsIgnoreCase("filter4") ||
                this.column.equalsIgnoreCase("filter5") || this.column.equalsIgnoreCase("filter6"))
        {
            numeric = true;
            // Pattern and case-insensitive operations need text, so numeric columns accept only
            // eq, neq, gt, ge, lt, le, isnull and in.
            if (this.operation == OPERATION_LIKE || this.operation == OPERATION_STARTSWITH ||
                    this.operation == OPERATION_ENDSWITH || this.operation == OPERATION_EQ_IC ||
                    this.operation == OPERATION_LIKE_IC || this.operation== OPERATION_STARTSWITH_IC
                    || operation == OPERATION_ENDSWITH_IC)
                throw new IllegalArgumentException("String operations are not allowed for numeric column '" +
                        this.column + "'");

            //target value has to point to numeric value. try to parse it.
            if (operation != OPERATION_ISNULL && desiredValue != null && !(desiredValue instanceof Hashtable))
            {
                try
                {
                    // Accepts text such as "-42". It rejects "4.2", "12a" and integers outside the
                    // long range. For isnull the value is never parsed, so any string passes.
                    Long.parseLong(desiredValue.toString());
                }
                catch (Throwable e)
                {
                    throw new IllegalArgumentException("Expected numeric value, buf found '" +
                            desiredValue + "' for column " + this.column);
                }
            }
        }
        else
            throw new IllegalArgumentException("Unkown column '" + column + "'. " +
                    "Should be one of 'key', 'description', 'filter1', "
                    + "'filter2', 'filter3', 'filter4', 'filter5', 'filter6'.");
    }

    public final String toSql(boolean valuesInQuery)
    {
        StringBuffer res = new StringBuffer();
        String expression = "";
        // Apostrophes are doubled in inlined values.
        String value = (valuesInQuery) ? this.value.replace("'", "''") : this.value;
        // Default right-hand side: an inlined numeric value as is (filter4 with "5" gives 5), an
        // inlined text value in quotes, or " ? " when binding.
        String expValue = (valuesInQuery) ? (this.numeric ? value : "'" + value + "'") : " ? ";
        String expColumn = this.column;
        switch (operation){
        // Three entries give " in  ( ?, ?, ? )" when binding, or " in  ( 'a', 'b', 'c' )" when
        // inlined. An empty table gives " in  ( )".
        case OPERATION_IN:
            //make a string in (val1, val2, .. )
            Enumeration vals = values.elements();
            String expr = " (";
            boolean first = true;
            while (vals.hasMoreElements())
            {
                if (!first)
                    expr += ",";
                first = false;
                Object oVal = vals.nextElement();

                // Three placeholders give " in  ( ?, ?, ? )". Inlined values are quoted for numeric
                // columns too; the column's integer affinity compares them as numbers.
                if (! valuesInQuery)
                    expr += " ?";
                else
                    expr += " '" + oVal.toString().replace("'", "''") + "'";
            }
            expression = " in ";
            expValue =  expr +" )";
            break;
        // The value is ignored, giving for example "filter4 is null ".
        case OPERATION_ISNULL:
            expValue = "";
            expression = " is null ";
            break;
        case OPERATION_EQ:
            expression = " = ";
            if (!this.numeric && valuesInQuery)
            {
                expression = " = ";
                expValue = "'" + value + "'";
            }
            break;
        case OPERATION_NEQ:
            expression = " <> ";
            if (!this.numeric && valuesInQuery)
            {
                expression = " <> ";
                expValue = "'" + value + "'";
            }
            break;
        case OPERATION_GT:
            expression = " > ";
            break;
        case OPERATION_GE:
            expression = " >= ";
            break;
        case OPERATION_LT:
            expression = " < ";
            break;
        case OPERATION_LE:
            expression = " <=";
            break;
        // The value is passed unchanged, so any % or _ in it act as wildcards. ESCAPE '\' lets a
        // backslash make them literal.
        case OPERATION_LIKE:
            expression = " like ";
            expValue = ((valuesInQuery) ? "'" + value.toString() + "'" : expValue) + " ESCAPE '\\'";
            break;
        // Inlined "ab" gives "key like 'ab%' ESCAPE '\'". When binding, the % is appended by
        // addParams instead.
        case OPERATION_STARTSWITH:
            expression = " like ";
            expValue = ((valuesInQuery) ? "'" + value.toString() + "%'" : expValue) + " ESCAPE '\\'";
            break;
        case OPERATION_ENDSWITH:
            expression = " like ";
            expValue = ((valuesInQuery) ? "'%" + value.toString() + "'" : expValue)  + " ESCAPE '\\'";
            break;
        // Both sides are wrapped in lower() so the comparison ignores case.
        case OPERATION_EQ_IC:
            expValue = (valuesInQuery) ? "lower('" + value.toString() + "')" : "lower(?)";
            expColumn = "lower(" + expColumn + ")";
            expression = " = ";
            break;
        case OPERATION_LIKE_IC:
            expValue = (valuesInQuery) ? "lower('" + value.toString() + "')" : "lower(?)";
            expColumn = "lower(" + expColumn + ")";
            expression = " like ";
            expValue += " ESCAPE '\\'";
            break;
        case OPERATION_STARTSWITH_IC:
            // The % sits inside lower(), which leaves it unchanged, so the pattern still matches
            // any suffix.
            expValue = (valuesInQuery) ? "lower('" + value.toString() + "%')" : "lower(?)";
            expColumn = "lower(" + expColumn + ")";
            expression = " like ";
            expValue += " ESCAPE '\\'";
            break;
        case OPERATION_ENDSWITH_IC:
            expValue = (valuesInQuery) ? "lower('%" + value.toString() + "')" : "lower(?)";
            expColumn = "lower(" + expColumn + ")";
            expression = " like ";
            expValue += " ESCAPE '\\'";
            break;
        default:
            break;
        }
        // Example: column filter4, GT, value "5", inlined, gives "filter4 > 5". The same condition
        // when binding gives "filter4 >  ? ".
        res.append(expColumn).append(expression).append(expValue);
        return res.toString();
    }

    public final void addParams(Vector params)
    {
        switch (operation){
        case OPERATION_EQ_IC:
            if (numeric)
                params.add(new Long(value));
            else
                params.add(value);
            break;
        // Entries are appended exactly as stored in the table, for example as Long or String, with
        // no conversion or checking.
        case OPERATION_IN:
            Enumeration vals = values.elements();
            while (vals.hasMoreElements())
            {
                Object oVal = vals.nextElement();
                params.add(oVal);
            }
            break;
        case OPERATION_ISNULL:
            break;
        case OPERATION_EQ:
            // new Long cannot fail here for a numeric column, because validateColumn already
            // parsed this value.
            if (numeric)
                params.add(new Long(value));
            else
                params.add(value);
            break;
        case OPERATION_NEQ:
            if (numeric)
                params.add(new Long(value));
            else
                params.add(value);
            break;
        case OPERATION_GT:
        case OPERATION_GE:
        case OPERATION_LT:
        case OPERATION_LE:
            if (numeric)
                params.add(new Long(value));
            else
                params.add(value);
            break;
        // No wildcard is added. The caller's pattern is bound as is, matching the plain " ? " that
        // toSql writes for like.
        case OPERATION_LIKE:
            params.add(value);
            break;
        case OPERATION_STARTSWITH:
        // Code 12 is OPERATION_STARTSWITH_IC, so its "lower(?)" placeholder receives the same
        // value+"%" as startswith.
        case 12:
            params.add(value + "%");
            break;
        case OPERATION_ENDSWITH:
        // Code 13 is OPERATION_ENDSWITH_IC, bound as "%"+value to match its "lower(?)".
        case 13:
            params.add("%" + value);
            break;
        // Falls through into default, which only breaks, so exactly one value is added.
        case OPERATION_LIKE_IC:
            params.add(value);
        default:
            break;
        }
    }
}
