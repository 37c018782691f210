/*
 * Plain data type that adds public row id, folder, link, sending and sharing fields to
 * ContactData, with no methods of its own.
 */
package com.talvevo.vcorganizer;

import java.util.ArrayList;

public class Contact extends ContactData {
    public static final int LABEL_WARD = 24;
    public long folderRowId;
    public String linkLinks;
    public long recordId;
    public long rowId;
    public String sendTarget;
    public int shareMode;
    public String shareOwner;
    public boolean shareReadWrite;
    public String shareUid;
    public String shareWith;
}
