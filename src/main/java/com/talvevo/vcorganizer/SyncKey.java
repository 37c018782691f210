package com.talvevo.vcorganizer;

import java.util.Calendar;

public class SyncKey
{
    // A task list: id its title, token its Google Tasks id (":" plus version until it has one),
    // dirty its deleted mark, name its account, version its row id, date its last change.
    public String id;
    public String token;
    public boolean dirty;
    public String name;
    public long version;
    public Calendar date;


    public SyncKey()
    {
        dirty=false;
    }

    /**
     * A null token counts as current. Otherwise the token must equal ":" plus the version in
     * decimal, e.g. version 12 gives ":12".
     */
    public boolean isTokenCurrent()
    {
        if (token==null)
            return true;

        String nVersionHex=":"+version;
        return token.compareTo(nVersionHex)==0;
    }

}
