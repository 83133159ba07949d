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
        RecordInfo record = filled().setCategory("other").buildFbRecord();
        record.setResultType("ok");

        Map<String, String> map = record.toHashMap();
        assertEquals("fbRecords", map.get("category"));
        assertEquals("53", map.get("pageId"));
        assertEquals("123", map.get("timeStamp"));
        assertEquals("true", map.get("effective"));
        assertEquals("ok", map.get("resolverResult"));
        assertNotNull(map.get("eventTime"));

        JSONObject json = record.toJson();
        assertEquals(123L, json.getLong("timeStamp"));
        assertEquals("{}", json.getString("clickPos"));
        assertEquals(map.keySet().size(), json.length());
    }

    @Test
    public void parcelRoundTripKeepsEveryParcelledField() {
        RecordInfo record = filled().setEffective(false).buildAmRecord();
        Parcel parcel = Parcel.obtain();
        record.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);

        RecordInfo copy = RecordInfo.CREATOR.createFromParcel(parcel);

        assertEquals(record.toHashMap(), copy.toHashMap());
        assertFalse(copy.isEffective());
        assertEquals("amRecords", copy.getCategory());
        parcel.recycle();
    }
}
