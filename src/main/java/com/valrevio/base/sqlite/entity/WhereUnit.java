package com.valrevio.base.sqlite.entity;

/**
 * One condition of an AndroidQuery: column, operator and value. The value is given as SQL text:
 * a number as it is ("5"), a string as a quoted literal ("'it''s'"), or a keyword such as
 * " null " after the operator " is ".
 */
public class WhereUnit {

    private final String column;
    private String operator;
    private final String value;

    /**
     * column = value
     */
    public WhereUnit(String column, String value) {
        this(column, "=", value);
    }

    /**
     * e.g. new WhereUnit("id", ">", "10") or new WhereUnit("id", " is ", " null ").
     */
    public WhereUnit(String column, String operator, String value) {
        this.column = column;
        this.operator = operator;
        this.value = value;
    }

    /**
     * Replaces the operator, e.g. "!=".
     */
    public void setCmp(String cmp) {
        this.operator = cmp;
    }

    String getColumn() {
        return column;
    }

    String getOperator() {
        return operator;
    }

    String getValue() {
        return value;
    }

    /**
     * The condition as SQL text, e.g. "user_id=5".
     */
    String toSql() {
        return column + operator + value;
    }

    /**
     * "is" / "is not" compare with a keyword (null), which cannot be a bound argument.
     */
    boolean takesArgument() {
        String op = operator == null ? "" : operator.trim().toLowerCase();
        return !op.equals("is") && !op.equals("is not");
    }

    /**
     * The value as a bound argument: a quoted literal loses its quotes ('it''s' → it's), anything
     * else is the trimmed text.
     */
    String argument() {
        if (value == null) {
            return null;
        }
        String v = value.trim();
        if (v.length() >= 2 && v.startsWith("'") && v.endsWith("'")) {
            return v.substring(1, v.length() - 1).replace("''", "'");
        }
        return v;
    }
}
