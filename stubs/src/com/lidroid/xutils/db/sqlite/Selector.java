/* Stand-in for xUtils 2 Selector (com.lidroid.xutils, not served by any registry), written from the
 * app's calls: from(Class) and one where(column, op, value); DbUtils runs it with the value bound as "?". */
package com.lidroid.xutils.db.sqlite;

public class Selector {

    private final Class<?> entityType;
    private String whereClause = "";
    private String[] whereArgs = new String[0];

    private Selector(Class<?> entityType) {
        this.entityType = entityType;
    }

    public static Selector from(Class<?> entityType) {
        return new Selector(entityType);
    }

    /** column and op come from the code (column = field name); a null value means IS NULL / IS NOT NULL. */
    public Selector where(String columnName, String op, Object value) {
        String column = " WHERE \"" + columnName + "\" ";
        if (value == null) {
            whereClause = column + ("=".equals(op) ? "IS NULL" : "IS NOT NULL");
            whereArgs = new String[0];
        } else {
            whereClause = column + op + " ?";
            whereArgs = new String[]{String.valueOf(value)};
        }
        return this;
    }

    public Class<?> getEntityType() {
        return entityType;
    }

    /** " WHERE ..." or "" (read by DbUtils). */
    public String getWhereClause() {
        return whereClause;
    }

    public String[] getWhereArgs() {
        return whereArgs;
    }
}
