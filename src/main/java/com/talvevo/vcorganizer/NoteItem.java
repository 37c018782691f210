/*
 * Holds one note row for the category list. hasLinks is worked out once at construction from the
 * raw link string; the two share fields are set afterwards by NoteList.
 */
package com.talvevo.vcorganizer;

class NoteItem {
    public String lastModified;
    public long rowId;
    public String title;
    public boolean hasLinks;
    public String parentId;
    public String attachFiles;
    public int shareMode;
    public int shareReadWrite;
    final NoteCategoryListAdapter owner;

    public NoteItem(NoteCategoryListAdapter _owner, long _rowid, String _title,
            String _lastModified, String _parentId, String _link,
            String _attachFiles) {
        this.owner = _owner;
        this.parentId = _parentId;
        this.hasLinks = LinkUtils.hasLink(_link);
        this.rowId = _rowid;
        this.title = _title;
        this.lastModified = _lastModified;
        this.attachFiles = _attachFiles;
    }
}
