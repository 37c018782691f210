package com.talvevo.vcorganizer;

import android.content.Context;

/** The calendar and task screens' name for the data store (see TaskDatabase). */
public class DbHelper extends TaskDatabase {

    public DbHelper(Context ctx) {
        super(ctx);
    }
}
