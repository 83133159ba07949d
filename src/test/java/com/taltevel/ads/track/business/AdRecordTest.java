/*
 * Writes an AdRecord to a Parcel and rebuilds it through CREATOR, checking that the copy matches
 * the original and keeps its resolver result.
 */
package com.taltevel.ads.track.business;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdRecordTest {

    /** The creator rebuilds a parcelled record with its resolver result and the fields before it. */
    @Test
    public void parcelRoundTripKeepsResolverResult() {
        AdRecord record = new AdRecord();
        record.setPageId("53");
        record.setTimeStamp(123L);
        record.setErrMsg("none");
        record.setResolverResult("market://details?id=p");
        Parcel parcel = Parcel.obtain();
        record.writeToParcel(parcel, 0);
        // The creator reads from the current position, so the parcel is rewound before it is read
        // back.
        parcel.setDataPosition(0);

        AdRecord copy = AdRecord.CREATOR.createFromParcel(parcel);

        assertEquals(record.toString(), copy.toString());
        assertEquals("market://details?id=p", copy.getResolverResult());
        parcel.recycle();
    }
}
