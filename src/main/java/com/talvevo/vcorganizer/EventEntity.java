package com.talvevo.vcorganizer;

import android.content.Context;

/** The calendar screen's selected event: the event plus, for an occurrence, its series row. */
public class EventEntity extends EventData {
    public long parentRowId = -1L;
    public String androidTimeTzStart;

    /** An occurrence stands for its series: edits and deletes go to the parent row. */
    public void resolveParent() {
        if (parentRowId <= 0 && parentId > 0) parentRowId = parentId;
        if (androidTimeTzStart == null) androidTimeTzStart = timeZoneStart;
        if (startTime == null) startTime = start;
    }
    @Override
    public boolean isOccurrence() { return parentRowId > 0 || super.isOccurrence(); }
    /** An occurrence may move only within one repetition of its series. */
    public boolean canMoveTo(Context c, String originalKey, String newStart) { return canMoveOccurrence(c, originalKey, newStart, null); }
}
