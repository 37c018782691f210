/*
 * Holds a title, a text and an AttachmentRequest. setRequest takes the text from the request only
 * when no text was set, and toString joins the title and the text.
 */
package com.talvevo.vcorganizer.messaging;

import android.os.Parcel;
import android.os.Parcelable;

import com.talvevo.vcorganizer.AttachmentRequest;
import com.talvevo.vcorganizer.MessageEntity;

/**
 * One outgoing chat message: its text (with an optional title line) and, for stored messages, the
 * request that XmppConnectionHolder sends with it. Only the text goes into a parcel.
 */
public class BuddyId implements Parcelable {
    public static final Parcelable.Creator<BuddyId> CREATOR = new BuddyIdParcelCreator();

    private String title;
    private String message;
    private AttachmentRequest request;

    public BuddyId() {
    }

    public BuddyId(String message) {
        this.message = message;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setMessage(AttachmentRequest request) {
        setRequest(request);
    }

    public void setEntity(MessageEntity entity) {
        setRequest(entity);
    }

    public void setRequest(AttachmentRequest request) {
        this.request = request;
        // A text set earlier wins over request.message. When no text is set yet, a null request
        // throws on reading its message.
        if (message == null)
            message = request.message;
    }

    public AttachmentRequest getRequest() {
        return request;
    }

    @Override
    public String toString() {
        // Example: title "Re" and message "hi" give "Re\nhi". With no title the result is the
        // message alone, or "" when the message is null too.
        if (title == null || title.length() == 0)
            return message == null ? "" : message;
        return message == null ? title : title + "\n" + message;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Reading the parcel back yields only the joined string; the request is not written.
        dest.writeString(toString());
    }
}
