// Stand-in for ActiveAndroid's Select: new Select().from(X.class) starts a query on X's table.
package com.activeandroid.query;

import com.activeandroid.Model;

public final class Select {

    public <T extends Model> From<T> from(Class<T> table) {
        return new From<>(table);
    }
}
