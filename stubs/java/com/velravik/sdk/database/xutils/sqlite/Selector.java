/* Stand-in for the platform SDK's bundled database library (outside code, not available): a SELECT over
 * the table of one class, with its values as SQL parameters. */
package com.velravik.sdk.database.xutils.sqlite;

import java.util.Collections;
import java.util.List;

public class Selector {

    private final Class<?> entityType;
    private WhereBuilder where;
    private String orderBy;
    private int limit = -1;

    private Selector(Class<?> entityType) {
        this.entityType = entityType;
    }

    public static Selector from(Class<?> entityType) {
        return new Selector(entityType);
    }

    public Selector where(String column, String op, Object value) {
        where = WhereBuilder.b(column, op, value);
        return this;
    }

    public Selector orderBy(String column, boolean desc) {
        orderBy = "\"" + column + "\"" + (desc ? " DESC" : " ASC");
        return this;
    }

    public Selector limit(int limit) {
        this.limit = limit;
        return this;
    }

    public Class<?> getEntityType() {
        return entityType;
    }

    /** the statement after "SELECT * FROM table" */
    public String getClauses() {
        StringBuilder sb = new StringBuilder();
        if (where != null) {
            sb.append(" WHERE ").append(where.getSql());
        }
        if (orderBy != null) {
            sb.append(" ORDER BY ").append(orderBy);
        }
        if (limit >= 0) {
            sb.append(" LIMIT ").append(limit);
        }
        return sb.toString();
    }

    public List<Object> getArgs() {
        return where == null ? Collections.emptyList() : where.getArgs();
    }
}
