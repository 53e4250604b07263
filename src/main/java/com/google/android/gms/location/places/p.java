/*
 * Converts UserDataType objects to and from a Parcel as numbered fields with ids 1, 2 and 1000.
 * The static writer places the three field writes between a call that returns a start value and
 * finish(parcel, start). The reader walks fields until the end position, keeps the last value seen
 * for each id, then builds the object. createFromParcel and newArray are the Parcelable.Creator
 * entry points and delegate to the two a overloads.
 */
package com.google.android.gms.location.places;

import android.os.Parcel;
import android.os.Parcelable;

public class p implements Parcelable.Creator
{

    static void a(UserDataType dataType, Parcel parcel, int flags)
    {
        int start = com.google.android.gms.common.internal.safeparcel.c.a(parcel);
        com.google.android.gms.common.internal.safeparcel.c.a(parcel, 1, dataType.a_7, false);
        com.google.android.gms.common.internal.safeparcel.c.a(parcel, 1000, dataType.a_6);
        com.google.android.gms.common.internal.safeparcel.c.a(parcel, 2, dataType.b_4);
        com.google.android.gms.common.internal.safeparcel.c.finish(parcel, start);
    }

    public UserDataType a(Parcel parcel)
    {
        // A field missing from the parcel keeps its default here: a null string and zero ints.
        String s = null;
        int i = 0;
        int end = com.google.android.gms.common.internal.safeparcel.a.b(parcel);
        int j = 0;
        while (parcel.dataPosition() < end)
        {
            int header = com.google.android.gms.common.internal.safeparcel.a.a(parcel);
            // Each field is dispatched by its id. Ids other than 1, 2 and 1000 are skipped, and a
            // repeated id overwrites the earlier value.
            switch (com.google.android.gms.common.internal.safeparcel.a.a(header))
            {
            default:
                com.google.android.gms.common.internal.safeparcel.a.skip(parcel, header);
                break;

            case 1:
                s = com.google.android.gms.common.internal.safeparcel.a.readString(parcel, header);
                break;

            case 2:
                i = com.google.android.gms.common.internal.safeparcel.a.b(parcel, header);
                break;

            case 1000: 
                j = com.google.android.gms.common.internal.safeparcel.a.b(parcel, header);
                break;
            }
        }

        // Reading past the end raises an error instead of returning a half-read object.
        if (parcel.dataPosition() != end)
        {
            throw new com.google.android.gms.common.internal.safeparcel.b("Overread allowed size end=" + end, parcel);
        } else
        {
            // The constructor takes the values in the order field 1000, field 1, field 2, not in
            // the order they are read.
            return new UserDataType(j, s, i);
        }
    }

    /**
     * Returns an array of the given length that holds only nulls.
     */
    public UserDataType[] a(int size)
    {
        return new UserDataType[size];
    }

    @Override
    public Object createFromParcel(Parcel parcel)
    {
        return a(parcel);
    }

    @Override
    public Object[] newArray(int size)
    {
        return a(size);
    }
}
