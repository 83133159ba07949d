/*
 * Builds a RecordInfo with every builder setter filled, then checks how the record leaves the app:
 * as a string map, as JSON and through a Parcel. The build method decides the category over
 * setCategory, and effective and eventTime come out with values even where the test sets none. It
 * also checks that the ad SDK's ResolveRecord, FbRecord, AmRecord and AfRecord give maps the same
 * way, without the effective key.
 */
package com.ps.theme.pro.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.os.Parcel;

import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.taltevel.ads.track.business.AfRecord;
import com.taltevel.ads.track.business.AmRecord;
import com.taltevel.ads.track.business.BaseRecord;
import com.taltevel.ads.track.business.FbRecord;
import com.taltevel.ads.track.business.ResolveRecord;

@RunWith(RobolectricTestRunner.class)
public class RecordInfoTest {

    private static RecordInfo.Builder filled() {
        return new RecordInfo.Builder().setPageId("53").setTid("t").setEventType("click").setAppId("a")
                .setPkgName("p").setRowId("1").setColId("2").setKeyword("k").setAppType("g").setPayout("0.1")
                .setRedirection("r").setPolicyId("9").setAdSource("3").setFromPageId("52").setSteps("[]")
                .setClickUrl("http://c").setTimeStamp(123L).setTimeCost("5").setTimeInCache("6")
                .setFbErrCode("1001").setAmErrCode("3").setAdType("0").setFbPlacementId("fb")
                .setAdMobUnitId("am").setClickPos("{}");
    }

    /** The build method fixes the category; the record goes out as strings under its JSON names. */
    @Test
    public void builtRecordBecomesMapAndJson() throws Exception {
        // The category "other" is replaced by buildFbRecord, and the map shows fbRecords.
        RecordInfo record = filled().setCategory("other").buildFbRecord();
        record.setResolverResult("ok");

        Map<String, String> map = record.toHashMap();
        assertEquals("fbRecords", map.get("category"));
        assertEquals("53", map.get("pageId"));
        // Every value travels as a string in the map, so the long 123 becomes "123".
        assertEquals("123", map.get("timeStamp"));
        assertEquals("true", map.get("effective"));
        assertEquals("ok", map.get("resolverResult"));
        assertNotNull(map.get("eventTime"));

        JSONObject json = record.toJson();
        // The JSON keeps timeStamp numeric, holds exactly the map's keys, and carries clickPos as
        // its raw string.
        assertEquals(123L, json.getLong("timeStamp"));
        assertEquals("{}", json.getString("clickPos"));
        assertEquals(map.keySet().size(), json.length());

        // The ad SDK's business records go out the same way, each with the eventTime it holds and
        // without the base's effective flag.
        ResolveRecord.ResolveRecordBuilder resolve = new ResolveRecord.ResolveRecordBuilder();
        resolve.pageId = "53";
        // The map carries the eventTime that the builder already holds, not a new one.
        assertEquals(resolve.eventTime, new ResolveRecord(resolve).toHashMap().get("eventTime"));
        // Each error record is built with 1 as its first argument, which reaches the map as pageId
        // "1".
        for (BaseRecord adRecord : new BaseRecord[]{FbRecord.buildAdErrorFbRecord(1, 3, "fb", 0, 5),
                AmRecord.buildAdErrorAmRecord(1, 4, "am", 0, 5), AfRecord.buildAdErrorAfRecord(1, 7, "af", 0, 5)}) {
            assertEquals("1", adRecord.toHashMap().get("pageId"));
            assertFalse(adRecord.toHashMap().containsKey("effective"));
        }
    }

    @Test
    public void parcelRoundTripKeepsEveryField() {
        // effective false and a resolver result set after building go beyond the shared builder
        // fields, so the parcel must carry both.
        RecordInfo record = filled().setEffective(false).buildAmRecord();
        record.setResolverResult("resolved");
        Parcel parcel = Parcel.obtain();
        record.writeToParcel(parcel, 0);
        // Reading has to start from position 0, where the written data begins.
        parcel.setDataPosition(0);

        RecordInfo copy = RecordInfo.CREATOR.createFromParcel(parcel);

        // Equal maps cover every field the map exposes, and category and effective are also
        // checked through their getters.
        assertEquals(record.toHashMap(), copy.toHashMap());
        assertFalse(copy.isEffective());
        assertEquals("amRecords", copy.getCategory());
        parcel.recycle();
    }
}
