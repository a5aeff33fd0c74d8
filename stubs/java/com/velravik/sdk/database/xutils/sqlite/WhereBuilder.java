/* Stand-in for the platform SDK's bundled database library (outside code, not available): a WHERE clause
 * whose values are SQL parameters. */
package com.velravik.sdk.database.xutils.sqlite;

import java.util.ArrayList;
import java.util.List;

public class WhereBuilder {

    private final StringBuilder sql = new StringBuilder();
    private final List<Object> args = new ArrayList<>();

    private WhereBuilder() {
    }

    /** column op ?, e.g. b("accountName", "=", name); a null value compares with IS (NOT) NULL */
    public static WhereBuilder b(String column, String op, Object value) {
        WhereBuilder where = new WhereBuilder();
        where.append(column, op, value);
        return where;
    }

    void append(String column, String op, Object value) {
        sql.append('"').append(column).append('"');
        if (value == null) {
            sql.append("=".equals(op) ? " IS NULL" : " IS NOT NULL");
        } else {
            sql.append(' ').append(op).append(" ?");
            args.add(value instanceof Boolean ? ((Boolean) value ? 1L : 0L) : value);
        }
    }

    public String getSql() {
        return sql.toString();
    }

    public List<Object> getArgs() {
        return args;
    }
}
