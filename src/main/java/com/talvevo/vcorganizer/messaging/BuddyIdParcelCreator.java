/*
 * Rebuilds a BuddyId from a Parcel by reading one string as its user id, so the writing side must
 * put the user id first; the two Parcelable.Creator methods delegate to the named helpers.
 */
package com.talvevo.vcorganizer.messaging;

import android.os.Parcel;
import android.os.Parcelable;

final class BuddyIdParcelCreator implements Parcelable.Creator<BuddyId>
{
	public BuddyId createBuddyId(Parcel in)
	{
		String userId= in.readString();

		return new BuddyId(userId);
	}

	public BuddyId[] newBuddyIdArray(int size)
	{
		return new BuddyId [size];
	}

	@Override
    public BuddyId createFromParcel(Parcel in)
    {
	    return createBuddyId(in);
    }

	@Override
    public BuddyId[] newArray(int size)
    {
	    return newBuddyIdArray(size);
    }
}
