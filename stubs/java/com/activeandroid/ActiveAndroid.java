// Stand-in for ActiveAndroid's ActiveAndroid: initialize() opens the app's SQLite database; a model's
// table is created from its @Table name and @Column fields the first time it is used.
package com.activeandroid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class ActiveAndroid {
    private static SQLiteDatabase sDatabase;
    private static final Set<Class<?>> sCreated = new HashSet<>();

    private ActiveAndroid() {
    }

    public static void initialize(Context context) {
        sDatabase = new SQLiteOpenHelper(context, "Application.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
        sCreated.clear();
    }

    public static SQLiteDatabase getDatabase() {
        return sDatabase;
    }

    /** The table name of a model class; the table (an Id key and its @Column fields) is created if missing. */
    public static String table(Class<? extends Model> type) {
        String name = type.getAnnotation(Table.class).name();
        if (sCreated.add(type)) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(name)
                    .append(" (Id INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Field field : columns(type)) {
                sql.append(", ").append(field.getAnnotation(Column.class).name())
                        .append(field.getType() == int.class ? " INTEGER" : " TEXT");
            }
            sDatabase.execSQL(sql.append(')').toString());
        }
        return name;
    }

    /** The @Column fields of a model class (int or String), made accessible. */
    static List<Field> columns(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        for (Field field : type.getDeclaredFields()) {
            if (field.isAnnotationPresent(Column.class)) {
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }
}
