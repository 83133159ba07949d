/*
 * Builds tracking records for ad load errors, expiries and impressions, using the category
 * "fbRecords". Three static factories create a record, set an event type string (51 for error, 53
 * for show, 54 for expiry) and fill the rest either from an AdInstance or from plain arguments.
 * The instance's placementId lands in fbPlacementId. Each factory returns a new object and keeps
 * no shared state.
 */
package com.taltevel.ads.track.business;

import ad.policy.AdInstance;

public class FbRecord extends BaseRecord implements JSONConstants {
    private String eventType;
    private String pageId;
    /**
     * timeCost and timeInCache are longs, printed unquoted by toString and 0 when a factory leaves
     * them unset.
     */
    private long timeCost;
    private long timeInCache;
    private String fbPlacementId;
    private String fbErrCode;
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

    public String getFbPlacementId() {
        return fbPlacementId;
    }

    public void setFbPlacementId(String fbPlacementId) {
        this.fbPlacementId = fbPlacementId;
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



    @Override
    public String getCategory() {
        return "fbRecords";
    }

    @Override
    public String toString() {
        return "FbRecord{" +
                "eventType='" + eventType + '\'' +
                ", pageId='" + pageId + '\'' +
                ", timeCost=" + timeCost +
                ", timeInCache=" + timeInCache +
                ", fbPlacementId='" + fbPlacementId + '\'' +
                ", fbErrCode='" + fbErrCode + '\'' +
                ", adSource='" + adSource + '\'' +
                '}';
    }

    /**
     * Sets adSource before pageId, unlike its siblings; the order has no effect because each
     * setter writes only its own field. fbErrCode stays null and timeInCache 0.
     */
    public static FbRecord buildAdExpiredFbRecord(AdInstance instance){
        FbRecord record = new FbRecord();
        record.setEventType("54");
        record.setAdSource(String.valueOf(instance.source));
        record.setPageId(String.valueOf(instance.adPosition));
        record.setTimeCost(instance.loadTime);
        record.setFbPlacementId(instance.placementId);
        return record;
    }

    /**
     * Builds from the caller's values alone; errorCode 1001 is stored as the string "1001", and
     * timeInCache stays 0.
     */
    public static FbRecord buildAdErrorFbRecord(int adPosition,int adSource,String placementID,int errorCode,long loadTime){
        FbRecord record = new FbRecord();
        record.setEventType("51");
        record.setPageId(String.valueOf(adPosition));
        record.setAdSource(String.valueOf(adSource));
        record.setFbPlacementId(placementID);
        record.setFbErrCode(String.valueOf(errorCode));
        record.setTimeCost(loadTime);
        return record;
    }

    /**
     * Only this factory sets timeInCache: the time from the ad's creation to its impression.
     */
    public static FbRecord buildAdShowFbRecord(AdInstance instance){
        FbRecord record = new FbRecord();
        record.setEventType("53");
        record.setPageId(String.valueOf(instance.adPosition));
        record.setAdSource(String.valueOf(instance.source));
        record.setTimeCost(instance.loadTime);
        // createTime 200 and impressionTime 700 give 500 here; the difference is stored as
        // computed, even if negative.
        record.setTimeInCache(instance.impressionTime - instance.createTime);
        record.setFbPlacementId(instance.placementId);

        return record;
    }


}
