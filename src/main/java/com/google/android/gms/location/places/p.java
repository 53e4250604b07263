package com.google.android.gms.location.places;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable creator for UserDataType. Fields are written under ids 1, 1000 and 2 and read back by
 * those same ids, so an id change must be made on both sides.
 */
public class p implements Parcelable.Creator
{

    public p()
    {
    }

    static void a(UserDataType userdatatype, Parcel parcel, int i)
    {
        // The incoming i is discarded; the value returned by this first call is the one handed to
        // the closing call below.
        i = com.google.android.gms.common.internal.safeparcel.c.a(parcel);
        com.google.android.gms.common.internal.safeparcel.c.a(parcel, 1, userdatatype.a_7, false);
        com.google.android.gms.common.internal.safeparcel.c.a(parcel, 1000, userdatatype.a_6);
        com.google.android.gms.common.internal.safeparcel.c.a(parcel, 2, userdatatype.b_4);
        com.google.android.gms.common.internal.safeparcel.c.a_4(parcel, i);
    }

    public UserDataType a(Parcel parcel)
    {
        String s = null;
        int i = 0;
        // k is the end bound: the loop reads fields until dataPosition reaches it.
        int k = com.google.android.gms.common.internal.safeparcel.a.b(parcel);
        int j = 0;
        while (parcel.dataPosition() < k)
        {
            int l = com.google.android.gms.common.internal.safeparcel.a.a(parcel);
            switch (com.google.android.gms.common.internal.safeparcel.a.a(l))
            {
            default:
                com.google.android.gms.common.internal.safeparcel.a.a_21(parcel, l);
                break;

            case 1:
                s = com.google.android.gms.common.internal.safeparcel.a.a_15(parcel, l);
                break;

            case 2:
                i = com.google.android.gms.common.internal.safeparcel.a.b(parcel, l);
                break;

            case 1000: 
                j = com.google.android.gms.common.internal.safeparcel.a.b(parcel, l);
                break;
            }
        }

        // Reading past k raises an error instead of returning a half-read object.
        if (parcel.dataPosition() != k)
        {
            throw new com.google.android.gms.common.internal.safeparcel.b((new StringBuilder()).append("Overread allowed size end=").append(k).toString(), parcel);
        } else
        {
            // Fields absent from the parcel keep their defaults: s null, i and j 0. The
            // constructor takes the id 1000 value first.
            return new UserDataType(j, s, i);
        }
    }

    public UserDataType[] a(int i)
    {
        return new UserDataType[i];
    }

    @Override
    public Object createFromParcel(Parcel parcel)
    {
        return a(parcel);
    }

    @Override
    public Object[] newArray(int i)
    {
        return a(i);
    }
}
