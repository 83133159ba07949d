/*
 * Builds tracking records for ad load errors, expiries and impressions, each a flat set of fields
 * under the fixed category "afRecords". The three static factories fill a new record, either from
 * an AdInstance or from plain arguments, and return it without sending or storing it. Event types
 * are plain strings: 71 for error, 73 for show and 74 for expiry. FbRecord and AmRecord use the
 * same final digits for the same three factories.
 */
package com.taltevel.ads.track.business;

import ad.policy.AdInstance;

public class AfRecord extends BaseRecord implements JSONConstants {

    private String eventType;
    private String pageId;
    /**
     * timeCost and timeInCache are longs here, unlike the string timeCost in AdRecord, so toString
     * prints them unquoted.
     */
    private long timeCost;
    private long timeInCache;
    private String portId;
    private String afErrCode;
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

    public String getPortId() {
        return portId;
    }

    public void setPortId(String portId) {
        this.portId = portId;
    }

    public String getAfErrCode() {
        return afErrCode;
    }

    public void setAfErrCode(String afErrCode) {
        this.afErrCode = afErrCode;
    }

    public String getAdSource() {
        return adSource;
    }

    public void setAdSource(String adSource) {
        this.adSource = adSource;
    }

    @Override
    public String getCategory() {
        return "afRecords";
    }

    @Override
    public String toString() {
        return "AfRecord{" +
                "eventType='" + eventType + '\'' +
                ", pageId='" + pageId + '\'' +
                ", timeCost=" + timeCost +
                ", timeInCache=" + timeInCache +
                ", portId='" + portId + '\'' +
                ", afErrCode='" + afErrCode + '\'' +
                ", adSource='" + adSource + '\'' +
                '}';
    }

    /**
     * Copies position, source, load time and placement from the instance; afErrCode stays null and
     * timeInCache stays 0.
     */
    public static AfRecord buildAdExpiredAfRecord(AdInstance instance){
        AfRecord record = new AfRecord();
        record.setEventType("74");
        record.setPageId(String.valueOf(instance.adPosition));
        record.setAdSource(String.valueOf(instance.source));
        record.setTimeCost(instance.loadTime);
        record.setPortId(instance.placementId);
        return record;
    }

    /**
     * Takes plain values instead of an AdInstance. The error code is stored as text, so -1 becomes
     * "-1"; timeInCache stays 0.
     */
    public static AfRecord buildAdErrorAfRecord(int adPosition,int adSource,String placementID,int errorCode,long loadTime){
        AfRecord record = new AfRecord();
        record.setEventType("71");
        record.setPageId(String.valueOf(adPosition));
        record.setAdSource(String.valueOf(adSource));
        record.setPortId(placementID);
        record.setAfErrCode(String.valueOf(errorCode));
        record.setTimeCost(loadTime);
        return record;
    }

    /**
     * Only this factory sets timeInCache: the time from the ad's creation to its impression.
     */
    public static AfRecord buildAdShowAfRecord(AdInstance instance){
        AfRecord record = new AfRecord();
        record.setEventType("73");
        record.setPageId(String.valueOf(instance.adPosition));
        record.setAdSource(String.valueOf(instance.source));
        record.setTimeCost(instance.loadTime);
        // With impressionTime 9000 and createTime 4000 this stores 5000. Nothing checks the order
        // of the two times, so a negative difference passes through unchanged.
        record.setTimeInCache(instance.impressionTime - instance.createTime);
        record.setPortId(instance.placementId);

        return record;
    }


}
