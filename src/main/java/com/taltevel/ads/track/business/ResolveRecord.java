/*
 * Holds one record in the "resolveRecords" category: event type, app ids, source, click URL,
 * package name, page id and a single steps string. A record is made by assigning a
 * ResolveRecordBuilder's public fields and passing the builder to the constructor, which copies
 * them; the builder has no build() of its own. The nested Step type holds one URL, a time cost and
 * an HTTP code and turns itself into JSON by reflection, so its JSON keys follow its field names.
 */
package com.taltevel.ads.track.business;

import java.lang.reflect.Field;

import org.json.JSONException;
import org.json.JSONObject;

public class ResolveRecord extends BaseRecord implements JSONConstants {


    public String eventType;
    public String appId;
    public String appIdPs;
    public String adSource;
    public String clickUrl;
    public String pkgName;
    public String pageId;
    public String steps;

    @Override
    public String getCategory() {
        return "resolveRecords";
    }


    /**
     * eventTime goes into the field inherited from BaseRecord; unless reassigned, it holds the
     * builder's creation time.
     */
    public ResolveRecord(ResolveRecordBuilder resolveRecordBuilder) {
        eventType = resolveRecordBuilder.eventType;
        appId = resolveRecordBuilder.appId;
        appIdPs = resolveRecordBuilder.appIdPs;
        adSource = resolveRecordBuilder.adSource;
        eventTime = resolveRecordBuilder.eventTime;
        clickUrl = resolveRecordBuilder.clickUrl;
        pkgName = resolveRecordBuilder.pkgName;
        pageId = resolveRecordBuilder.pageId;
        steps = resolveRecordBuilder.steps;
    }

    public static final class ResolveRecordBuilder {
        /**
         * Captured once, as decimal millisecond text, when the builder is created, not when the
         * record is constructed.
         */
        public String eventTime = String.valueOf(System.currentTimeMillis());
        public String eventType;
        public String appId;
        public String appIdPs;
        public String adSource;
        public String clickUrl;
        public String pkgName;
        public String pageId;
        public String steps;

        private boolean enabled =true;

    }


    /**
     * Fields are package-private and set through setters; serialization reads the fields directly,
     * not the getters.
     */
    public static class Step implements JSONConstants {
        String url;
        long timeCost;
        int httpCode;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public long getTimeCost() {
            return timeCost;
        }

        public void setTimeCost(long timeCost) {
            this.timeCost = timeCost;
        }

        public int getHttpCode() {
            return httpCode;
        }

        public void setHttpCode(int httpCode) {
            this.httpCode = httpCode;
        }

        public String toJsonString (){
            return  toJsonObject().toString();
        }

        /**
         * Walks getDeclaredFields() of the runtime class, so a subclass would emit only its own
         * fields, not url, timeCost and httpCode. Key order in the result is not fixed.
         */
        public JSONObject toJsonObject (){
            JSONObject jsonObject = new JSONObject();

            try {
                // every declared field is written under its own name
                Class clz = this.getClass();
                Field fields[] = clz.getDeclaredFields();
                for(Field field :fields){
                    // Lifts Java access checks so fields that a subclass declares private can be
                    // read as well.
                    field.setAccessible(true);
                    // Primitives are boxed, so timeCost 120 and httpCode 302 become the numbers
                    // 120 and 302. A null url makes put remove the key instead of writing null.
                    jsonObject.put(field.getName(),field.get(this));
                }

            } catch (JSONException e) {
                // Failures are printed and swallowed, so the caller gets whatever keys were added
                // before the error.
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
            return jsonObject;
        }

        @Override
        public String toString() {
            // Logging a Step therefore prints its JSON text.
            return toJsonString();
        }
    }



}
