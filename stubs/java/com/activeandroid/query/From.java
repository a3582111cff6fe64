// Stand-in for ActiveAndroid's From: a query on one model's table; where() sets its clause, with the
// values bound as parameters, and executeSingle() returns the first matching row as that model.
package com.activeandroid.query;

import android.database.Cursor;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;

public final class From<T extends Model> {
    private final Class<T> mType;
    private String mWhere;
    private String[] mArgs;

    From(Class<T> type) {
        mType = type;
    }

    public From<T> where(String clause, Object... args) {
        mWhere = clause;
        mArgs = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            mArgs[i] = String.valueOf(args[i]);
        }
        return this;
    }

    /** The first matching row, or null when none matches. */
    public T executeSingle() {
        Cursor cursor = ActiveAndroid.getDatabase().rawQuery(
                "SELECT * FROM " + ActiveAndroid.table(mType) + " WHERE " + mWhere + " LIMIT 1", mArgs);
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            T model = mType.newInstance();
            model.loadFromCursor(cursor);
            return model;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        } finally {
            cursor.close();
        }
    }
}
