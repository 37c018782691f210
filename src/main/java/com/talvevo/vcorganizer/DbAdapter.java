package com.talvevo.vcorganizer;

import android.content.Context;

/** The calendar and task screens' name for the data store (see TaskDatabase). */
public class DbAdapter extends TaskDatabase {

    public DbAdapter(Context ctx) {
        super(ctx);
    }

    /** The calendar works on EventEntity, which also knows the series row of an occurrence. */
    @Override
    public EventEntity getEvent(long id, boolean keep) {
        EventEntity e = new EventEntity();
        selectRow("events", id);
        if (!loadEventRow(e, id)) return null;
        e.resolveParent();
        return e;
    }
}
