/*
 * A checkable row for NoteCategoryListAdapter that holds an id, name, description and string
 * value. Its getters replace missing data with defaults.
 */
package com.talvevo.vcorganizer;

class ItemInfo {
    public boolean checked;
    public String value;
    public long id;
    public String name;
    public String description;
    final NoteCategoryListAdapter owner;

    public ItemInfo(NoteCategoryListAdapter _owner, long _id, String _name,
            String _description, String _value) {
        this.owner = _owner;
        this.id = _id;
        this.name = _name;
        this.description = _description;
        this.setValue(_value);

    }

    public String getValue() {
        return this.value;
    }

    /**
     * A null or empty value is stored as "0", so the constructor never leaves value empty.
     */
    public void setValue(String dValue) {

        if (AppUtils.isNullOrEmpty(dValue)) {
            this.value = "0";
        } else {
            this.value = dValue;
        }
    }

    public void setChecked(boolean _checked) {
        this.checked = _checked;
    }

    public boolean isChecked() {
        return checked;
    }

    public String getDescription() {
        if (description == null) {
            return "";
        }
        return description;
    }

    public long getId() {
        return id;
    }

    /**
     * A negative id hides the name. For example, id -1 gives "" whatever name was passed in.
     */
    public String getName() {
        if (id < 0) {
            return "";
        }
        return name;
    }
}
