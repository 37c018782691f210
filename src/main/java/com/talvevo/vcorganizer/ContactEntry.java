package com.talvevo.vcorganizer;

/** A contact linked to an item: name parts, mobile number and one more detail (email or address). */
public class ContactEntry {
    public long rowId;
    private final String name, firstName, lastName, mobile, detail;
    private String address;

    public ContactEntry(long rowId, String name, String firstName, String lastName, String mobile, String detail) {
        this.rowId = rowId; this.name = name; this.firstName = firstName; this.lastName = lastName; this.mobile = mobile; this.detail = detail;
    }

    public String getName() { return name; }
    public String getFirstName() { return firstName; }
    public String getLastName() { return lastName; }
    public String getMobile() { return mobile; }
    public String getDetail() { return detail; }
    public String getAddress() { return address != null ? address : detail; }
    public void setAddress(String a) { address = a; }
}
