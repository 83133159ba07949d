/*
 * Models one tracking record as a flat set of string fields plus a long timeStamp and a boolean
 * effective, and moves it between three forms. Callers fill a Builder and finish with one of four
 * build methods. Each of these fixes the category to an EventCategory constant before
 * RecordInfo(Builder) copies the builder's fields and stamps eventTime with the current time.
 * Records are flattened and rebuilt through the Parcelable pair writeToParcel and
 * RecordInfo(Parcel), which must stay in step field by field. toHashMap and toJson both start from
 * fastjson's JSON.toJSONString, so the JSONField names decide the keys in either result.
 */
package com.ps.theme.pro.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.annotation.JSONField;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every field's JSONField name equals the field's own name, so the keys in toHashMap and toJson
 * match the field names; renaming a field leaves its key unchanged as long as the annotation
 * stays.
 */
@SuppressWarnings("unused")
public class RecordInfo extends BaseRecord implements Parcelable {
    @JSONField(name = "pageId")
    private String pageId;

    @JSONField(name = "tid")
    private String tid;

    @JSONField(name = "eventType")
    private String eventType;

    @JSONField(name = "eventTime")
    private String  eventTime;

    @JSONField(name = "appId")
    private String appId;

    @JSONField(name = "pkgName")
    private String pkgName;

    @JSONField(name = "rowId")
    private String rowId;

    @JSONField(name = "colId")
    private String colId;

    @JSONField(name = "keyword")
    private String keyword;

    @JSONField(name = "appType")
    private String appType;

    @JSONField(name = "payout")
    private String payout;

    @JSONField(name = "redirection")
    private String redirection;

    @JSONField(name = "category")
    private String category;

    @JSONField(name = "policyId")
    private String policyId;

    @JSONField(name = "adSource")
    private String adSource;

    @JSONField(name = "fromPageId")
    private String fromPageId;

    /**
     * This is the only field without a Builder setter, so it can be set only through
     * setResolverResult after construction.
     */
    @JSONField(name = "resolverResult")
    private String resolverResult;

    @JSONField(name = "clickUrl")
    private String clickUrl;

    /**
     * The only long field, so it must be written with writeLong and read with readLong. Unlike
     * eventTime, which RecordInfo(Builder) stamps itself, its value comes only from the caller.
     */
    @JSONField(name = "timeStamp")
    private long timeStamp;

    @JSONField(name = "timeCost")
    private String timeCost;

    @JSONField(name = "timeInCache")
    private String timeInCache;

    @JSONField(name = "fbErrCode")
    private String fbErrCode;

    @JSONField(name = "amErrCode")
    private String amErrCode;

    @JSONField(name = "adType")
    private String adType;

    @JSONField(name = "fbPlacementId")
    private String fbPlacementId;

    @JSONField(name = "adMobUnitId")
    private String adMobUnitId;

    @JSONField(name = "clickPos")
    private String clickPos;

    /**
     * Crosses a Parcel as int 1 or 0, since writeToParcel and RecordInfo(Parcel) encode it that
     * way.
     */
    @JSONField(name = "effective")
    private boolean effective;

    @JSONField(name = "steps")
    private String steps;

    /**
     * Collects the same values as RecordInfo except resolverResult. Every setter returns this so
     * calls chain, and no value is checked or defaulted until a build method runs.
     */
    public static class Builder {
        private String pageId;

        private String tid;

        private String eventType;

        /**
         * setEventTime stores a value here, but RecordInfo(Builder) does not copy it and always
         * writes the current time instead.
         */
        private String  eventTime;

        private String appId;

        private String pkgName;

        private String rowId;

        private String colId;

        private String keyword;

        private String appType;

        private String payout;

        private String redirection;

        private String category;

        private String policyId;

        private String adSource;

        private String fromPageId;

        private String steps;

        private String clickUrl;

        /**
         * Starts true, so a record built without setEffective counts as effective, while the
         * no-argument RecordInfo constructor leaves effective false.
         */
        private boolean effective = true;

        private long timeStamp;

        private String timeCost;

        private String timeInCache;

        private String fbErrCode;

        private String amErrCode;

        private String adType;

        private String fbPlacementId;

        private String adMobUnitId;

        private String clickPos;

        /**
         * Private, so it is reached only through the four public build methods. It puts AD_RECORDS
         * into category when category is null or empty, since TextUtils.isEmpty covers both cases.
         * It then passes this builder to RecordInfo(Builder), which copies the values into the new
         * record, so later changes to the builder do not alter a record already built.
         */
        private RecordInfo build()
        {
            if (TextUtils.isEmpty(getCategory()))
                setCategory(EventCategory.AD_RECORDS);
            return new RecordInfo(this);
        }

        /**
         * Overwrites any category given through setCategory with AD_RECORDS. The other three build
         * methods do the same with their own constant, so the category a record ends up with
         * depends only on which build method is called.
         */
        public RecordInfo buildAdRecord()
        {
            setCategory(EventCategory.AD_RECORDS);
            return build();
        }

        public RecordInfo buildFbRecord()
        {
            setCategory(EventCategory.FB_RECORDS);
            return build();
        }

        public RecordInfo buildAmRecord()
        {
            setCategory(EventCategory.AM_RECORDS);
            return build();
        }

        /**
         * For example, builder.setCategory("x").buildRsRecord() yields category "resolveRecords",
         * not "x".
         */
        public RecordInfo buildRsRecord()
        {
            setCategory(EventCategory.RESOLVE_RECORDS);
            return build();
        }


        public Builder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder setAppType(String appType) {
            this.appType = appType;
            return this;
        }

        public Builder setColId(String colId) {
            this.colId = colId;
            return this;
        }

        public Builder setEventTime(String eventTime) {
            this.eventTime = eventTime;
            return this;
        }

        public Builder setEventType(String eventType) {
            this.eventType = eventType;
            return this;
        }

        public Builder setKeyword(String keyword) {
            this.keyword = keyword;
            return this;
        }

        public Builder setPageId(String pageId) {
            this.pageId = pageId;
            return this;
        }

        public Builder setPayout(String payout) {
            this.payout = payout;
            return this;
        }

        public Builder setPkgName(String pkgName) {
            this.pkgName = pkgName;
            return this;
        }

        public Builder setRowId(String rowId) {
            this.rowId = rowId;
            return this;
        }

        public Builder setTid(String tid) {
            this.tid = tid;
            return this;
        }

        public Builder setRedirection(String redirection) {
            this.redirection = redirection;
            return this;
        }

        /**
         * Read by build to decide whether the default category is needed.
         */
        public String getCategory() {
            return category;
        }

        public Builder setCategory(String category) {
            this.category = category;
            return this;
        }

        public Builder setPolicyId(String policyId) {
            this.policyId = policyId;
            return this;
        }

        public Builder setAdSource(String adSource) {
            this.adSource = adSource;
            return this;
        }

        /**
         * Lets a caller check the ad source while the builder is still being filled. Category and
         * ad source are the only builder values with a getter.
         */
        public String getAdSource() {
            return adSource;
        }

        public Builder setFromPageId(String fromPageId) {
            this.fromPageId = fromPageId;
            return this;
        }

        public Builder setSteps(String steps) {
            this.steps = steps;
            return this;
        }

        public Builder setClickUrl(String clickUrl) {
            this.clickUrl = clickUrl;
            return this;
        }

        public Builder setEffective(boolean effective) {
            this.effective = effective;
            return this;
        }

        public Builder setTimeStamp(long timeStamp) {
            this.timeStamp = timeStamp;
            return this;
        }

        public Builder setTimeCost(String timeCost) {
            this.timeCost = timeCost;
            return this;
        }

        public Builder setTimeInCache(String timeInCache) {
            this.timeInCache = timeInCache;
            return this;
        }

        public Builder setFbErrCode(String fbErrCode) {
            this.fbErrCode = fbErrCode;
            return this;
        }

        public Builder setAmErrCode(String amErrCode) {
            this.amErrCode = amErrCode;
            return this;
        }

        public Builder setAdType(String adType) {
            this.adType = adType;
            return this;
        }

        public Builder setFbPlacementId(String fbPlacementId) {
            this.fbPlacementId = fbPlacementId;
            return this;
        }

        public Builder setAdMobUnitId(String adMobUnitId) {
            this.adMobUnitId = adMobUnitId;
            return this;
        }

        public Builder setClickPos(String clickPos) {
            this.clickPos = clickPos;
            return this;
        }
    }

    public String getRedirection() {
        return redirection;
    }

    public void setRedirection(String redirection) {
        this.redirection = redirection;
    }

    public String getAppType() {
        return appType;
    }

    public void setAppType(String appType) {
        this.appType = appType;
    }

    public String getPageId() {
        return pageId;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public String getTid() {
        return tid;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public String getEventType() {
        return eventType;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public String getEventTime() {
        return eventTime;
    }

    public void setEventTime(String eventTime) {
        this.eventTime = eventTime;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getPkgName() {
        return pkgName;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public String getRowId() {
        return rowId;
    }

    public void setRowId(String rowId) {
        this.rowId = rowId;
    }

    public String getColId() {
        return colId;
    }

    public void setColId(String colId) {
        this.colId = colId;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public String getPayout() {
        return payout;
    }

    public void setPayout(String payout) {
        this.payout = payout;
    }

    public String getResolverResult() {
        return resolverResult;
    }

    public void setResolverResult(String resolverResult) {
        this.resolverResult = resolverResult;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public void setClickUrl(String clickUrl) {
        this.clickUrl = clickUrl;
    }

    public String getFbErrCode() {
        return fbErrCode;
    }

    public void setFbErrCode(String fbErrCode) {
        this.fbErrCode = fbErrCode;
    }

    public String getAdSource() {
        return adSource;
    }

    public void setAdSource(String adSource) {
        this.adSource = adSource;
    }

    /**
     * Lists every field except resolverResult, and quotes timeStamp and effective like the
     * strings, so a fresh no-argument record shows timeStamp='0' and effective='false'. Null
     * strings print as 'null'.
     */
    @Override
    public String toString() {
        return "RecordInfo{" +
                "pageId='" + pageId + '\'' +
                ", tid='" + tid + '\'' +
                ", eventType='" + eventType + '\'' +
                ", eventTime='" + eventTime + '\'' +
                ", appId='" + appId + '\'' +
                ", pkgName='" + pkgName + '\'' +
                ", rowId='" + rowId + '\'' +
                ", colId='" + colId + '\'' +
                ", keyword='" + keyword + '\'' +
                ", appType='" + appType + '\'' +
                ", payout='" + payout + '\'' +
                ", redirection='" + redirection + '\'' +
                ", category='" + category + '\'' +
                ", policyId='" + policyId + '\'' +
                ", adSource='" + adSource + '\'' +
                ", fromPageId='" + fromPageId + '\'' +
                ", clickUrl='" + clickUrl + '\'' +
                ", timeStamp='" + timeStamp + '\'' +
                ", timeCost='" + timeCost + '\'' +
                ", timeInCache='" + timeInCache + '\'' +
                ", fbErrCode='" + fbErrCode + '\'' +
                ", amErrCode='" + amErrCode + '\'' +
                ", adType='" + adType + '\'' +
                ", fbPlacementId='" + fbPlacementId + '\'' +
                ", adMobUnitId='" + adMobUnitId + '\'' +
                ", clickPos='" + clickPos + '\'' +
                ", effective='" + effective + '\'' +
                ", steps='" + steps + '\'' +
                '}';
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match RecordInfo(Parcel) exactly, since a Parcel is read by position.
     * Inserting, removing or reordering one write shifts every later field. resolverResult goes
     * last.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.pageId);
        dest.writeString(this.tid);
        dest.writeString(this.eventType);
        dest.writeString(this.eventTime);
        dest.writeString(this.appId);
        dest.writeString(this.pkgName);
        dest.writeString(this.rowId);
        dest.writeString(this.colId);
        dest.writeString(this.keyword);
        dest.writeString(this.appType);
        dest.writeString(this.payout);
        dest.writeString(this.redirection);
        dest.writeString(this.category);
        dest.writeString(this.policyId);
        dest.writeString(this.adSource);
        dest.writeString(this.fromPageId);
        dest.writeString(this.clickUrl);
        dest.writeLong(this.timeStamp);
        dest.writeString(this.timeCost);
        dest.writeString(this.timeInCache);
        dest.writeString(this.fbErrCode);
        dest.writeString(this.amErrCode);
        dest.writeString(this.adType);
        dest.writeString(this.fbPlacementId);
        dest.writeString(this.adMobUnitId);
        dest.writeString(this.clickPos);
        // effective is encoded as int 1 or 0. RecordInfo(Parcel) turns any value other than 1 back
        // into false.
        dest.writeInt(this.effective ? 1 : 0);
        dest.writeString(this.steps);
        dest.writeString(this.resolverResult);
    }

    /**
     * Leaves every field at its Java default, which means null strings, timeStamp 0 and effective
     * false. A Builder-made record differs, since it has effective true by default and a stamped
     * eventTime.
     */
    public RecordInfo() {
    }

    /**
     * Copies each builder field except eventTime, and resolverResult stays null here.
     */
    public RecordInfo(Builder builder)
    {
        this.pageId = builder.pageId;
        this.tid = builder.tid;
        this.eventType = builder.eventType;
        // Holds the build moment in epoch milliseconds as a decimal string, so a build at
        // millisecond 1500 gives "1500". Any value passed to Builder.setEventTime is dropped here.
        this.eventTime = String.valueOf(System.currentTimeMillis());
        this.appId = builder.appId;
        this.pkgName = builder.pkgName;
        this.rowId = builder.rowId;
        this.colId = builder.colId;
        this.keyword = builder.keyword;
        this.appType = builder.appType;
        this.payout = builder.payout;
        this.redirection = builder.redirection;
        this.category = builder.category;
        this.policyId = builder.policyId;
        this.adSource = builder.adSource;
        this.fromPageId = builder.fromPageId;
        this.clickUrl = builder.clickUrl;
        this.timeStamp = builder.timeStamp;
        this.timeCost = builder.timeCost;
        this.timeInCache = builder.timeInCache;
        this.fbErrCode = builder.fbErrCode;
        this.amErrCode = builder.amErrCode;
        this.adType = builder.adType;
        this.fbPlacementId = builder.fbPlacementId;
        this.adMobUnitId = builder.adMobUnitId;
        this.clickPos = builder.clickPos;
        this.effective = builder.effective;
        this.steps = builder.steps;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. It is protected, so code
     * outside the package and its subclasses reaches it through CREATOR.
     */
    protected RecordInfo(Parcel in) {
        this.pageId = in.readString();
        this.tid = in.readString();
        this.eventType = in.readString();
        this.eventTime = in.readString();
        this.appId = in.readString();
        this.pkgName = in.readString();
        this.rowId = in.readString();
        this.colId = in.readString();
        this.keyword = in.readString();
        this.appType = in.readString();
        this.payout = in.readString();
        this.redirection = in.readString();
        this.category = in.readString();
        this.policyId = in.readString();
        this.adSource = in.readString();
        this.fromPageId = in.readString();
        this.clickUrl = in.readString();
        this.timeStamp = in.readLong();
        this.timeCost = in.readString();
        this.timeInCache = in.readString();
        this.fbErrCode = in.readString();
        this.amErrCode = in.readString();
        this.adType = in.readString();
        this.fbPlacementId = in.readString();
        this.adMobUnitId = in.readString();
        this.clickPos = in.readString();
        this.effective = in.readInt() == 1;
        this.steps = in.readString();
        this.resolverResult = in.readString();
    }

    /**
     * Serializes the record with fastjson and parses the text back as a map from JSONField names
     * to strings, so the map mirrors the JSON keys. Null fields are absent from the map, because
     * fastjson skips nulls by default. Any exception during the round trip is printed and an empty
     * HashMap is returned, so callers never get null.
     */
    @Override
    public Map<String, String> toHashMap() {
        Map<String, String> map;
        try {
            map = JSON.parseObject(JSON.toJSONString(this), new TypeReference<Map<String, String>>() {
            });
        }catch (Exception e)
        {
            e.printStackTrace();
            map = new HashMap<>();
        }

        return map;
    }

    /**
     * Turns the same fastjson text into an org.json JSONObject. If org.json rejects the text, the
     * stack trace is printed and an empty JSONObject is returned. Each call builds a fresh object,
     * so changes made to it do not reach the record.
     */
    public JSONObject toJson()
    {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(JSON.toJSONString(this));
        }catch (JSONException e)
        {
            e.printStackTrace();
            jsonObject = new JSONObject();
        }
        return jsonObject;
    }

    /**
     * Required by Parcelable for unmarshalling. createFromParcel delegates to RecordInfo(Parcel),
     * and newArray returns an array of nulls of the requested size.
     */
    public static final Creator<RecordInfo> CREATOR = new Creator<RecordInfo>() {
        @Override
        public RecordInfo createFromParcel(Parcel in) {
            return new RecordInfo(in);
        }

        @Override
        public RecordInfo[] newArray(int size) {
            return new RecordInfo[size];
        }
    };

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getPolicyId() {
        return policyId;
    }

    public void setPolicyId(String policyId) {
        this.policyId = policyId;
    }

    public String getFromPageId() {
        return fromPageId;
    }

    public void setFromPageId(String fromPageId) {
        this.fromPageId = fromPageId;
    }

    public String getSteps() {
        return steps;
    }

    public void setSteps(String steps) {
        this.steps = steps;
    }

    public boolean isEffective() {
        return effective;
    }

    public void setEffective(boolean effective) {
        this.effective = effective;
    }

    public String getTimeCost() {
        return timeCost;
    }

    public void setTimeCost(String timeCost) {
        this.timeCost = timeCost;
    }

    public String getTimeInCache() {
        return timeInCache;
    }

    public void setTimeInCache(String timeInCache) {
        this.timeInCache = timeInCache;
    }

    public String getAmErrCode() {
        return amErrCode;
    }

    public void setAmErrCode(String amErrCode) {
        this.amErrCode = amErrCode;
    }

    public String getAdType() {
        return adType;
    }

    public void setAdType(String adType) {
        this.adType = adType;
    }

    public String getFbPlacementId() {
        return fbPlacementId;
    }

    public void setFbPlacementId(String fbPlacementId) {
        this.fbPlacementId = fbPlacementId;
    }

    public String getAdMobUnitId() {
        return adMobUnitId;
    }

    public void setAdMobUnitId(String adMobUnitId) {
        this.adMobUnitId = adMobUnitId;
    }

    public String getClickPos() {
        return clickPos;
    }

    public void setClickPos(String clickPos) {
        this.clickPos = clickPos;
    }

    /**
     * Holds the four category strings that the build methods assign. Although it is a non-static
     * inner class, its fields are compile-time constants, so they can be read as
     * RecordInfo.EventCategory.X without any instance.
     */
    public class EventCategory
    {
        public static final String FB_RECORDS = "fbRecords";
        public static final String AD_RECORDS = "adRecords";
        public static final String AM_RECORDS = "amRecords";
        public static final String RESOLVE_RECORDS = "resolveRecords";
    }
}
