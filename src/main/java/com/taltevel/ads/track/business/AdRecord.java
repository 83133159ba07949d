/*
 * Holds one ad tracking event as a flat set of mostly string fields, combining its own fields with
 * ones inherited from BaseRecord such as eventTime, category and effective. A record comes from
 * one of three paths: the no-argument constructor followed by setters or direct field writes, the
 * nested AdRecordBuilder whose build() passes itself to the copying constructor, or Android's
 * Parcel path through CREATOR. writeToParcel and the Parcel constructor must keep the same field
 * order, because a Parcel carries values by position, not by name. getCategory returns a fixed
 * name, as each sibling record class does with its own.
 */
package com.taltevel.ads.track.business;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Every field is public and also has a getter and setter, so both routes read and write the same
 * storage.
 */
public class AdRecord extends BaseRecord implements Parcelable,JSONConstants {


    public String getAppType() {
        return appType;
    }

    public void setAppType(String appType) {
        this.appType = appType;
    }

    /**
     * Android finds a Parcelable's rebuilder through a static field named exactly CREATOR, so
     * renaming or removing it breaks unparceling; createFromParcel hands the Parcel to the
     * protected constructor below.
     */
    public static final Creator<AdRecord> CREATOR = new Creator<AdRecord>() {
        @Override
        public AdRecord createFromParcel(Parcel in) {
            return new AdRecord(in);
        }

        @Override
        public AdRecord[] newArray(int size) {
            // Returns an array of nulls of the requested length, as the Parcelable contract asks.
            return new AdRecord[size];
        }
    };

    /**
     * Numeric-looking values such as payout, ecpm and cap are kept as text, so nothing here parses
     * them or checks their ranges; any of these fields may be null.
     */
    public String pageId;
    public String tid;
    public String eventType;
    public String appId;
    public String pkgName;
    public String rowId;
    public String colId;
    public String keyword;
    public String appType;
    public String payout;
    public String resolverResult;
    public String offersrc;
    public String offerid;
    public String clickUrl;
    public String adSource;
    public String cap;
    public String ecpm;
    public String psCid;
    /**
     * The builder fills this from its reasonApp field; the names differ between the two classes.
     */
    public String reason_app;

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

    /**
     * eventTime is inherited from BaseRecord; a builder-made record carries the builder's creation
     * time as a decimal millisecond string.
     */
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

    public String getOffersrc() {
        return offersrc;
    }

    public void setOffersrc(String offersrc) {
        this.offersrc = offersrc;
    }

    public String getOfferid() {
        return offerid;
    }

    public void setOfferid(String offerid) {
        this.offerid = offerid;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public void setClickUrl(String clickUrl) {
        this.clickUrl = clickUrl;
    }

    public String getAdSource() {
        return adSource;
    }

    public void setAdSource(String adSource) {
        this.adSource = adSource;
    }

    public String getCap() {
        return cap;
    }

    public void setCap(String cap) {
        this.cap = cap;
    }

    public String getEcpm() {
        return ecpm;
    }

    public void setEcpm(String ecpm) {
        this.ecpm = ecpm;
    }

    public String getPsCid() {
        return psCid;
    }

    public void setPsCid(String psCid) {
        this.psCid = psCid;
    }

    public String getReason_app() {
        return reason_app;
    }

    public void setReason_app(String reason_app) {
        this.reason_app = reason_app;
    }

    @Override
    public String toString() {
        // Inherited fields (category, effective, eventTime) are printed alongside this class's
        // own. Every value is wrapped in single quotes, even the long and the boolean, so an unset
        // timeStamp prints as timeStamp='0'.
        return "AdRecord{" +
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
                ", category='" + category + '\'' +
                ", policyId='" + policyId + '\'' +
                ", adSource='" + adSource + '\'' +
                ", fromPageId='" + fromPageId + '\'' +
                ", clickUrl='" + clickUrl + '\'' +
                ", timeStamp='" + timeStamp + '\'' +
                ", timeCost='" + timeCost + '\'' +
                ", adType='" + adType + '\'' +
                ", fbPlacementId='" + fbPlacementId + '\'' +
                ", adMobUnitId='" + adMobUnitId + '\'' +
                ", clickPos='" + clickPos + '\'' +
                ", effective='" + effective + '\'' +
                ", offerSrc='" + offersrc + '\'' +
                ", offerId='" + offerid + '\'' +
                ", ecpm='" + ecpm + '\'' +
                ", psCid='" + psCid + '\'' +
                ", cap='" + cap + '\'' +
                ", reason_app='" + reason_app + '\'' +
                ", eventInterval='" + eventInterval + '\'' +
                ", appIdPs='" + appIdPs + '\'' +
                ", referrer='" + referrer + '\'' +
                ", sendReferrer='" + sendReferrer + '\'' +
                ", errMsg='" + errMsg + '\'' +
                '}';
    }

    /**
     * 0 means the Parcel written below holds no file descriptors.
     */
    public int describeContents() {
        return 0;
    }

    /**
     * Writes 35 values in a fixed order that the Parcel constructor reads back one by one. A new
     * field must go at the same position in both methods, or every later field is read from the
     * wrong slot.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(pageId);
        dest.writeString(tid);
        dest.writeString(eventType);
        dest.writeString(eventTime);
        dest.writeString(appId);
        dest.writeString(pkgName);
        dest.writeString(rowId);
        dest.writeString(colId);
        dest.writeString(keyword);
        dest.writeString(appType);
        dest.writeString(payout);
        // The category field is written, not getCategory(), so a value passed to setCategory
        // survives the round trip even though getCategory ignores it.
        dest.writeString(category);
        dest.writeString(policyId);
        dest.writeString(adSource);
        dest.writeString(fromPageId);
        dest.writeString(clickUrl);
        // timeStamp is the only long in the sequence; this writeLong must line up with readLong on
        // the reading side.
        dest.writeLong(timeStamp);
        dest.writeString(timeCost);
        dest.writeString(adType);
        dest.writeString(fbPlacementId);
        dest.writeString(adMobUnitId);
        dest.writeString(clickPos);
        // Booleans travel as ints, 1 for true and 0 for false.
        dest.writeInt(effective ? 1 : 0);
        dest.writeString(offersrc);
        dest.writeString(offerid);
        dest.writeString(ecpm);
        dest.writeString(psCid);
        dest.writeString(cap);
        dest.writeString(reason_app);
        dest.writeString(eventInterval);
        dest.writeString(appIdPs);
        dest.writeString(referrer);
        dest.writeInt(sendReferrer ? 1 : 0);
        dest.writeString(errMsg);
        // resolverResult goes last; the builder has no such field, so a builder-made record writes
        // null here.
        dest.writeString(resolverResult);

    }

    /**
     * A mutable holder whose fields mirror the record's, with no setters: callers assign fields
     * directly and then call build(). Fields without public, such as tid or rowId, can only be
     * assigned from inside this package.
     */
    public  static final class AdRecordBuilder{
        public String pageId;
        String tid;
        public String eventType;
        /**
         * Set when the builder is created, not when build() runs. One builder reused for several
         * records gives them all the same eventTime unless the field is reassigned.
         */
        public String eventTime= String.valueOf(System.currentTimeMillis());
        public String appId;
        public String pkgName;
        String rowId;
        String colId;
        String keyword;
        String appType;
        String payout;
        public String policyId;
        public String adSource;
        String fromPageId;
        public String clickUrl;
        public long timeStamp;
        String timeCost;
        public String adType;
        public String fbPlacementId;
        public String adMobUnitId;
        String clickPos;
        /**
         * Defaults to true, so built records are effective unless the caller clears it;
         * sendReferrer defaults to false and timeStamp to 0.
         */
        public boolean effective =true;
        String offersrc;
        String offerid;
        String ecpm;
        String psCid;
        String cap;
        String reasonApp;

        String eventInterval;

        public String appIdPs;

        public String referrer;
        boolean sendReferrer;

        String errMsg;
        /**
         * Each field is copied into a new AdRecord, so later changes to the builder do not reach
         * records already built.
         */
        public final AdRecord build(){return new AdRecord(this);}
    }
    /**
     * Leaves the fields declared in this class at null, 0 or false, ready to be filled through
     * setters or direct assignment.
     */
    public AdRecord(){

    }

    /**
     * Reads values in exactly the order writeToParcel wrote them, including the inherited category
     * and effective.
     */
    protected AdRecord(Parcel in) {
        pageId = in.readString();
        tid = in.readString();
        eventType = in.readString();
        eventTime = in.readString();
        appId = in.readString();
        pkgName = in.readString();
        rowId = in.readString();
        colId = in.readString();
        keyword = in.readString();
        appType = in.readString();
        payout = in.readString();
        category = in.readString();
        policyId = in.readString();
        adSource = in.readString();
        fromPageId = in.readString();
        clickUrl = in.readString();
        timeStamp = in.readLong();
        timeCost = in.readString();
        adType = in.readString();
        fbPlacementId = in.readString();
        adMobUnitId = in.readString();
        clickPos = in.readString();
        // Any int other than 1 becomes false.
        effective = in.readInt() == 1;
        offersrc = in.readString();
        offerid = in.readString();
        ecpm = in.readString();
        psCid = in.readString();
        cap = in.readString();
        reason_app = in.readString();
        eventInterval = in.readString();
        appIdPs = in.readString();
        referrer = in.readString();
        sendReferrer = in.readInt() == 1;
        errMsg = in.readString();
        resolverResult = in.readString();
    }

    /**
     * Copies the builder field by field. The builder has neither category nor resolverResult, so
     * those two are left as BaseRecord and field defaults leave them.
     */
    public AdRecord(AdRecordBuilder adRecordBuilder) {
        pageId = adRecordBuilder.pageId;
        tid = adRecordBuilder.tid;
        eventType = adRecordBuilder.eventType;
        eventTime = adRecordBuilder.eventTime;
        appId = adRecordBuilder.appId;
        pkgName = adRecordBuilder.pkgName;
        rowId = adRecordBuilder.rowId;
        colId = adRecordBuilder.colId;
        keyword = adRecordBuilder.keyword;
        appType = adRecordBuilder.appType;
        payout = adRecordBuilder.payout;
        policyId = adRecordBuilder.policyId;
        adSource = adRecordBuilder.adSource;
        fromPageId = adRecordBuilder.fromPageId;
        clickUrl = adRecordBuilder.clickUrl;
        timeStamp = adRecordBuilder.timeStamp;
        timeCost = adRecordBuilder.timeCost;
        adType = adRecordBuilder.adType;
        fbPlacementId = adRecordBuilder.fbPlacementId;
        adMobUnitId = adRecordBuilder.adMobUnitId;
        clickPos = adRecordBuilder.clickPos;
        effective = adRecordBuilder.effective;
        offersrc = adRecordBuilder.offersrc;
        offerid = adRecordBuilder.offerid;
        ecpm = adRecordBuilder.ecpm;
        psCid = adRecordBuilder.psCid;
        cap = adRecordBuilder.cap;
        reason_app = adRecordBuilder.reasonApp;
        eventInterval = adRecordBuilder.eventInterval;
        appIdPs = adRecordBuilder.appIdPs;
        referrer = adRecordBuilder.referrer;
        sendReferrer = adRecordBuilder.sendReferrer;
        errMsg = adRecordBuilder.errMsg;
    }

    /**
     * Always returns "adRecords", whatever setCategory stored; the stored field is still parceled
     * and printed by toString.
     */
    @Override
    public String getCategory() {
        return "adRecords";
    }

    public void setCategory(String category) {
        this.category = category;
    }


    public String policyId;
    public String fromPageId;
    public String timeCost;

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    /**
     * A long with no builder default, unlike the string eventTime, so it stays 0 unless set.
     */
    public long timeStamp;
    public String adType;
    public String fbPlacementId;
    public String adMobUnitId;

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

    /**
     * effective is inherited; the builder defaults it to true, while the no-argument constructor
     * leaves whatever BaseRecord assigns.
     */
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

    public String clickPos;

    public String getEventInterval() {
        return eventInterval;
    }

    public void setEventInterval(String eventInterval) {
        this.eventInterval = eventInterval;
    }

    public String eventInterval;

    public String getAppIdPs() {
        return appIdPs;
    }

    public void setAppIdPs(String appIdPs) {
        this.appIdPs = appIdPs;
    }

    public String appIdPs;

    public String getReferrer() {
        return referrer;
    }

    public void setReferrer(String referrer) {
        this.referrer = referrer;
    }

    public String referrer;

    public boolean isSendReferrer() {
        return sendReferrer;
    }

    public void setSendReferrer(boolean sendReferrer) {
        this.sendReferrer = sendReferrer;
    }

    public boolean sendReferrer;

    public String getErrMsg() {
        return errMsg;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }


    public String errMsg;
}
