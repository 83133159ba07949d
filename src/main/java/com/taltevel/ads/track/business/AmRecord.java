/*
 * Builds tracking records for ad load errors, expiries and impressions, using the category
 * "amRecords". The three static factories each create a fresh record, set an event type string (61
 * for error, 63 for show, 64 for expiry) and copy values either from an AdInstance or from the
 * caller's arguments. The instance's placementId is stored as adMobUnitId. Records are returned to
 * the caller and are not stored or sent here.
 */
package com.taltevel.ads.track.business;

import ad.policy.AdInstance;

public class AmRecord extends BaseRecord implements JSONConstants {
    private String eventType;
    private String pageId;
    /**
     * Both times are longs, so toString prints them without quotes and an unset one prints as 0.
     */
    private long timeCost;
    private long timeInCache;
    private String adMobUnitId;
    private String amErrCode;
    private String adSource;

    public String getEventType() {
        return eventType;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public String getPageId() {
        return pageId;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public long getTimeCost() {
        return timeCost;
    }

    public void setTimeCost(long timeCost) {
        this.timeCost = timeCost;
    }

    public long getTimeInCache() {
        return timeInCache;
    }

    public void setTimeInCache(long timeInCache) {
        this.timeInCache = timeInCache;
    }

    public String getAdMobUnitId() {
        return adMobUnitId;
    }

    public void setAdMobUnitId(String adMobUnitId) {
        this.adMobUnitId = adMobUnitId;
    }

    public String getAmErrCode() {
        return amErrCode;
    }

    public void setAmErrCode(String amErrCode) {
        this.amErrCode = amErrCode;
    }

    public String getAdSource() {
        return adSource;
    }

    public void setAdSource(String adSource) {
        this.adSource = adSource;
    }

    @Override
    public String getCategory() {
        return "amRecords";
    }

    @Override
    public String toString() {
        return "AmRecord{" +
                "eventType='" + eventType + '\'' +
                ", pageId='" + pageId + '\'' +
                ", timeCost=" + timeCost +
                ", timeInCache=" + timeInCache +
                ", adMobUnitId='" + adMobUnitId + '\'' +
                ", amErrCode='" + amErrCode + '\'' +
                ", adSource='" + adSource + '\'' +
                '}';
    }

    /**
     * The instance's position and source go through String.valueOf, so position 3 becomes "3";
     * amErrCode stays null and timeInCache 0.
     */
    public static AmRecord buildAdExpiredAmRecord(AdInstance instance){
        AmRecord record = new AmRecord();
        record.setEventType("64");
        record.setPageId(String.valueOf(instance.adPosition));
        record.setAdSource(String.valueOf(instance.source));
        record.setTimeCost(instance.loadTime);
        record.setAdMobUnitId(instance.placementId);
        return record;
    }

    /**
     * Everything comes from the arguments rather than an AdInstance; errorCode 2 is stored as "2",
     * and timeInCache is left at 0.
     */
    public static AmRecord buildAdErrorAmRecord(int adPosition,int adSource,String placementID,int errorCode,long loadTime){
        AmRecord record = new AmRecord();
        record.setEventType("61");
        record.setPageId(String.valueOf(adPosition));
        record.setAdSource(String.valueOf(adSource));
        record.setAdMobUnitId(placementID);
        record.setAmErrCode(String.valueOf(errorCode));
        record.setTimeCost(loadTime);
        return record;
    }

    /**
     * Only this factory sets timeInCache: the time from the ad's creation to its impression.
     */
    public static AmRecord buildAdShowAmRecord(AdInstance instance){
        AmRecord record = new AmRecord();
        record.setEventType("63");
        record.setPageId(String.valueOf(instance.adPosition));
        record.setAdSource(String.valueOf(instance.source));
        record.setTimeCost(instance.loadTime);
        // For impressionTime 1500 and createTime 1000 the record holds 500; no check rejects a
        // negative result.
        record.setTimeInCache(instance.impressionTime - instance.createTime);
        record.setAdMobUnitId(instance.placementId);

        return record;
    }


}
