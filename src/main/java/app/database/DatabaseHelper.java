package app.database;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;

import kotlin.jvm.internal.Intrinsics;

import kotlin.text.StringsKt;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import android.util.Pair;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * Each list, and the ContentValues, is created on first use, so an untouched part stays null
     * and its getter returns null, which leaves that part out of the query.
     */
    public final static class QueryOptions {
        private List<Object> columns;
        /**
         * Pairs of column name and value to match, in insertion order; a null value is kept and
         * later rendered as IS NULL.
         */
        private List<Pair<String,Object>> whereValues;
        private List<String> whereClauses;
        private Integer limit;
        /**
         * Pairs of column name and direction, where true means ascending.
         */
        private List<Pair<String, Boolean>> orderBy;
        private ContentValues values;

        /**
         * Wraps a name in single quotes, first stripping one existing pair so the step can be
         * repeated: both name and 'name' give 'name'.
         */
        private String quoteColumn(String column) {
            if (StringsKt.startsWith(column,"'",false) && StringsKt.endsWith(column,"'",false)) { column = column.substring(1,column.length() - 1);}
            return "'" + column + "'";
        }

        public final QueryOptions addColumn(String column) {
            Intrinsics.checkNotNullParameter(column,"column");
            if (this.columns == null) { this.columns = new ArrayList(); }
            List list = this.columns;
            Intrinsics.checkNotNull(list);
            list.add(column);
            return this;
        }

        public final QueryOptions addColumns(String... columns) {
            Intrinsics.checkNotNullParameter(columns,"columns");
            for  (String column : columns) {
                this.addColumn(column);
            }
            return this;
        }

        /**
         * Returns a fresh list copy rather than the stored list, so callers cannot add to the
         * builder through it; gives null when no column was added, which select treats as all
         * columns.
         */
        public final List getColumns() {
            if (this.columns == null) { return null; }
            List<String> columns = new ArrayList<>();
            List list = this.columns;
            Intrinsics.checkNotNull(list);
            for (Object object : list) {
                columns.add((String)object);
            }
            return columns;
        }

        /**
         * The string is "offset,count" with a fixed offset of zero, so setLimit(1) yields "0,1".
         */
        public final String getLimit() {
            return this.limit != null ? "0," + this.limit : null;
        }

        /**
         * Calls render in insertion order, so addOrderBy("createdOn", false) then
         * addOrderBy("lastName", true) gives "createdOn DESC,lastName ASC"; the limit of -1 passed
         * to joinToString disables truncation.
         */
        public final String getOrderBy() {
            if (this.orderBy == null) { return null; }
            List columns = new ArrayList();
            List list = this.orderBy;
            Intrinsics.checkNotNull(list);
            for (Pair pair : (List<Pair>)list) {
                Object column = pair.first;
                Object direction = ((Boolean)pair.second).booleanValue() ? "ASC" : "DESC";
                columns.add(column + " " + direction);
            }
            return CollectionsKt.joinToString(columns,",", "", "", -1, "...", null);
        }

        public final ContentValues getValues() {
            return this.values;
        }


        /**
         * Equality pairs come first, then raw predicates, all joined with AND; returns null when
         * both are empty. For example, projectId = 5 and name a'b give "projectId = 5 AND name =
         * 'a''b'". Non-string, non-boolean values are inserted through their string form, and a
         * null value gives "IS NULL".
         */
        public final String getWhereClause() {
            if ((this.whereValues != null && !this.whereValues.isEmpty()) || this.whereClauses != null && !this.whereClauses.isEmpty()) {
                List list = new ArrayList();
                if (this.whereValues != null) {
                    for (Pair<String, Object> pair : this.whereValues) {
                        Object value = pair.second;
                        if (value instanceof String) {
                            // Quote the literal and escape embedded quotes
                            value = DatabaseUtils.sqlEscapeString((String) value);
                        } else if  (pair.second instanceof Boolean) {
                            // Booleans are compared as 1 or 0, so whereEquals(col, true) matches
                            // rows whose column holds 1.
                            value = ((Boolean)pair.second).booleanValue() ? "1" : "0";
                        }
                        // The column name goes in unquoted and unescaped, while the value is the
                        // escaped literal or the raw string form.
                        list.add(pair.first + (value == null ? " IS NULL" : " = " + value));
                    }
                }

                if (this.whereClauses != null) {
                    list.addAll(this.whereClauses);
                }

                return CollectionsKt.joinToString(list," AND ", "", "", -1, "...", null);
            } else {
                return null;
            }
        }

        /**
         * Replaces any earlier limit; getRowWhere calls this on the caller's own QueryOptions
         * object.
         */
        public final QueryOptions setLimit(int limit) {
            this.limit = limit;
            return this;
        }

        public final QueryOptions addOrderBy(String column, boolean ascending) {
            Intrinsics.checkNotNullParameter(column,"column");
            if (this.orderBy == null) {
                this.orderBy = new ArrayList();
            }
            List list = this.orderBy;
            Intrinsics.checkNotNull(list);
            list.add(new Pair(column, ascending));
            return this;
        }

        /**
         * Keys are stored in quoted form, so putValue("color", "red") stores key 'color'; upsert
         * checks for both forms of a key. A value of a type not listed below is logged and
         * dropped, while the call still returns this for chaining.
         */
        public final QueryOptions putValue(String column, Object value) {
            Intrinsics.checkNotNullParameter(column, "column");
            if (this.values == null) {
                this.values = new ContentValues();
            }

            column = quoteColumn(column);
            if (value == null) {
                ContentValues contentValues = this.values;
                Intrinsics.checkNotNull(contentValues);
                contentValues.putNull(column);
            } else if (value instanceof String) {
                ContentValues contentValues = this.values;
                Intrinsics.checkNotNull(contentValues);
                contentValues.put(column, (String)value);
            } else if (value instanceof Integer) {
                ContentValues contentValues = this.values;
                Intrinsics.checkNotNull(contentValues);
                contentValues.put(column, (Integer)value);
            } else if (value instanceof Double) {
                ContentValues contentValues = this.values;
                Intrinsics.checkNotNull(contentValues);
                contentValues.put(column, (Double)value);
            } else if (value instanceof Float) {
                ContentValues contentValues = this.values;
                Intrinsics.checkNotNull(contentValues);
                contentValues.put(column, (Float)value);
            } else if (value instanceof Boolean) {
                ContentValues contentValues = this.values;
                Intrinsics.checkNotNull(contentValues);
                contentValues.put(column, (Boolean)value);
            } else if (value instanceof Byte) {
                ContentValues contentValues = this.values;
                Intrinsics.checkNotNull(contentValues);
                contentValues.put(column, (Byte)value);
            } else if (value instanceof Long) {
                ContentValues contentValues = this.values;
                Intrinsics.checkNotNull(contentValues);
                contentValues.put(column, (Long)value);
            } else if (value instanceof Short) {
                ContentValues contentValues = this.values;
                Intrinsics.checkNotNull(contentValues);
                contentValues.put(column, (Short)value);
            } else {
                Log.d("", "Unsupported data type for storing in ContentValues.");
            }
            return this;
        }

        public final QueryOptions putValues(ContentValues values) {
            Intrinsics.checkNotNullParameter(values, "values");
            // Each key is quoted here and again inside putValue, which gives the same result
            // because quoteColumn strips an existing pair of quotes first.
            for ( String key : values.keySet()) {
                String column = quoteColumn(key);
                this.putValue(column,values.get(key));
            }

            return this;
        }

        public final QueryOptions whereEquals(String column, Object value) {
            Intrinsics.checkNotNullParameter(column,"column");
            if (this.whereValues == null) {
                this.whereValues = new ArrayList();
            }
            List list = this.whereValues;
            Intrinsics.checkNotNull(list);
            list.add(new Pair(column, value));
            return this;
        }

        public final QueryOptions whereRaw(String predicate) {
            Intrinsics.checkNotNullParameter(predicate,"predicate");
            if(this.whereClauses == null) {
                this.whereClauses = new ArrayList();
            }
            List list = this.whereClauses;
            Intrinsics.checkNotNull(list);
            list.add(predicate);
            return this;
        }
    }

    /**
     * Table name to column-name list, filled by getColumnNames and only added to, so later calls
     * reuse the first lookup.
     */
    private final Map columnsByTable = new LinkedHashMap();
    /**
     * Table name to a map from column name to declared type string; getColumnTypes fills it the
     * same way.
     */
    private final Map columnTypesByTable = new LinkedHashMap();
    private SQLiteDatabase database;

    public DatabaseHelper(Context context) {
        super(context,"Database",null,1);
        Intrinsics.checkNotNullParameter(context,"context");
        this.database = this.getWritableDatabase();
        // A query runs only when its cursor is first moved, so each is moved once before it closes.
        Cursor cursor = this.database.rawQuery("PRAGMA journal_mode = MEMORY", null);
        cursor.moveToFirst();
        cursor.close();
        cursor = this.database.rawQuery("PRAGMA synchronous = OFF", null);
        cursor.moveToFirst();
        cursor.close();
    }

    private Map getColumnTypes(String table) {
        if (!this.columnTypesByTable.containsKey(table)) {
            Map columnTypes = new HashMap();
            Cursor cursor = this.database.rawQuery("PRAGMA table_info(" + table + ")", null);
            if (cursor.moveToFirst()) {
                for (;!cursor.isAfterLast();cursor.moveToNext()) {
                    columnTypes.put(cursor.getString(cursor.getColumnIndex("name")),cursor.getString(cursor.getColumnIndex("type")));
                }
            }

            cursor.close();
            this.columnTypesByTable.put(table,columnTypes);
        }

        Object value = this.columnTypesByTable.get(table);
        Intrinsics.checkNotNull(value);
        return (Map)value;
    }

    /**
     * Only Users is dropped; the other tables keep their rows because onCreate creates each with
     * IF NOT EXISTS.
     */
    private void resetTables(SQLiteDatabase database) {
        database.execSQL("DROP TABLE IF EXISTS Users");
        this.onCreate(database);
    }

    public final void clearTable(String table) {
        Intrinsics.checkNotNullParameter(table,"table");
        // With a null condition, SQLiteDatabase.delete removes every row.
        this.deleteRows(table, null);
    }

    @Override
    public void close() {
        this.database.close();
        super.close();
    }

    public final int countAll(String table) {
        Intrinsics.checkNotNullParameter(table,"table");
        return this.countRows(table, null);
    }

    public final int countRows(String table, QueryOptions options) {
        Intrinsics.checkNotNullParameter(table,"table");
        // queryNumEntries returns a long that is narrowed to int here; a null condition counts all
        // rows.
        return (int) DatabaseUtils.queryNumEntries(this.database, table, options != null ? options.getWhereClause() : null);
    }

    public final void deleteRows(String table, QueryOptions options) {
        Intrinsics.checkNotNullParameter(table,"table");
        String where = options != null ? options.getWhereClause() : null;
        this.database.delete(table,where,null);
    }

    public final List getColumnNames(String table) {
        Intrinsics.checkNotNullParameter(table,"table");
        if (!this.columnsByTable.containsKey(table)) {
            // LIMIT 0 returns no rows, but the cursor still carries the table's column names.
            Cursor cursor = this.database.rawQuery("SELECT * FROM " + table + " LIMIT 0", null);
            this.columnsByTable.put(table, ArraysKt.toList(cursor.getColumnNames()));
            cursor.close();
        }

        Object value = this.columnsByTable.get(table);
        Intrinsics.checkNotNull(value);
        return (List)value;
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        if (database == null) return;
        database.execSQL("CREATE TABLE IF NOT EXISTS Users ('id' INTEGER NOT NULL PRIMARY KEY, 'projectId' INTEGER, 'projectName' TEXT, 'projectResetIdentifier' TEXT, 'color' TEXT)");
        database.execSQL("CREATE TABLE IF NOT EXISTS Leads ('identifier' TEXT NOT NULL PRIMARY KEY, 'identifierForm' TEXT NOT NULL, 'projectId' INTEGER NOT NULL, 'userId' INTEGER, 'code' TEXT, 'createdBy' INTEGER NOT NULL, 'createdOn' REAL NOT NULL, 'modifiedOn' REAL NOT NULL, 'firstName' TEXT, 'lastName' TEXT)");
        database.execSQL("CREATE TABLE IF NOT EXISTS LeadsValues ('identifierLead' TEXT NOT NULL, 'identifierField' TEXT NOT NULL, 'value' TEXT NOT NULL); CREATE INDEX niLeadsValuesIdentifierLead ON LeadsValues (identifierLead);");
        database.execSQL("CREATE TABLE IF NOT EXISTS LeadsSyncs ('identifierSync' TEXT NOT NULL PRIMARY KEY, 'identifierLead' TEXT NOT NULL);");
    }

    public final void onFlush() {
        // Empty
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        if (database == null) return;
        this.resetTables(database);
    }

    public final void resetDatabase() {
        this.resetTables(this.database);
    }

    /**
     * Every table column missing from the parameters is set to NULL before writing, so both the
     * update and the insert store NULL in each column the caller did not supply.
     */
    public final void upsert(String table, QueryOptions parameters) {
        Intrinsics.checkNotNullParameter(table,"table");
        Intrinsics.checkNotNullParameter(parameters,"parameters");

        List columns = this.getColumnNames(table);
        ContentValues values;

        values = parameters.getValues();
        if (values == null) {
            values = new ContentValues();
        }

        for (String column: (List<String>)columns) {
            // Values added through putValue carry quoted keys, so both 'name' and name count as
            // already set.
            if (!values.containsKey(column) && !values.containsKey("'" + column + "'")) {
                values.putNull(column);
            }
        }

        String where = parameters.getWhereClause();
        // Insert when there is no condition or the update matched no row
        if (where == null || this.database.update(table,values,where,null) == 0) {
            this.database.insert(table,null,values);
        }
    }

    public final ContentValues getRow(String table) {
        Intrinsics.checkNotNullParameter(table,"table");
        return this.getRowWhere(table, new QueryOptions());
    }

    public final ContentValues getRowWhere(String table, QueryOptions options) {
        Intrinsics.checkNotNullParameter(table,"table");
        if (options == null) { options =  new QueryOptions(); }
        // firstOrNull gives null when no row matches.
        return (ContentValues) CollectionsKt.firstOrNull(this.select(table, options.setLimit(1)));
    }

    public final List<ContentValues> selectAll(String table) {
        Intrinsics.checkNotNullParameter(table,"table");
        return select(table,null);
    }

    public final List<ContentValues> select(String table, QueryOptions options) {
        Intrinsics.checkNotNullParameter(table,"table");
        List list = new ArrayList();
        Map columnTypes = this.getColumnTypes(table);
        Collection columns;
        String[] selectedColumns;
        if  (options == null || (columns = options.getColumns()) == null) {
            selectedColumns = null;
        } else {
            selectedColumns = (String[]) columns.toArray(new String[0]);
        }
        // The table name and every fragment are passed as built, with no selection arguments.
        Cursor cursor = this.database.query(table, selectedColumns, options != null ? options.getWhereClause() : null, null, null, null, options != null ? options.getOrderBy() : null, options != null ? options.getLimit() : null);
        // On an empty result moveToFirst fails, and isAfterLast is then true, so the loop is
        // skipped and an empty list is returned.
        cursor.moveToFirst();

        while(!cursor.isAfterLast()) {
            ContentValues values = new ContentValues();
            list.add(values);

            for (String column : (Set<String>) columnTypes.keySet()) {
                int index = cursor.getColumnIndex(column);
                if(index >= 0) {
                    if (cursor.isNull(index)) {
                        values.putNull(column);
                    } else {
                        String columnType = (String) columnTypes.get(column);
                        if (columnType != null) {
                            // Each handled case uses continue to go on to the next column and skip
                            // the log line below, while default breaks out of the switch into it.
                            // A null or unknown declared type is therefore logged, and that column
                            // is left out of the row.
                            switch (columnType) {
                                case "BOOL":
                                    values.put(column, cursor.getInt(index) == 1);
                                    continue;
                                case "DateTime":
                                    int dateIndex = cursor.getColumnIndex(column);
                                    // The stored number is multiplied by 1000, so a stored value
                                    // of 1700 is returned as 1700000.
                                    values.put(column, Long.valueOf((long) cursor.getLong(dateIndex) * 1000L));
                                    continue;
                                case "INTEGER":
                                    values.put(column, cursor.getInt(index));
                                    continue;
                                // A column declared NULL is skipped without a value and without a
                                // log line.
                                case "NULL":
                                    continue;
                                case "REAL":
                                    values.put(column, cursor.getDouble(index));
                                    continue;
                                case "TEXT":
                                    values.put(column, cursor.getString(index));
                                    continue;
                                default:
                                    break;
                            }
                        }
                        Log.d("DataBase", "Unknown DataType: " + columnType);
                    }
                }
            }

            cursor.moveToNext();
        }

        cursor.close();
        return list;
    }
}
