/*
 * Wraps one loaded ad from any supported network together with its display fields and lifecycle
 * state. An ad is assembled through AdBuilder, then the host calls recordImpression and
 * recordClick as the user sees and taps it. Each of those runs its reporting and bookkeeping only
 * once, and removes the ad from AdCache. Native resources are freed by destroyTask on the main
 * thread. It does so only once the ad has been shown, clicked or has expired, and at most once.
 * Durations use SystemClock.elapsedRealtime. Timestamps stored in preferences and sent in records
 * use wall-clock time.
 */
package ad.policy;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.taltevel.ads.formats.AdType;
import com.taltevel.ads.track.business.AdRecord;
import com.taltevel.ads.track.business.AfRecord;
import com.taltevel.ads.track.business.AmRecord;
import com.taltevel.ads.track.business.FbRecord;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public final class AdInstance {
    /**
     * Bound to the main looper, so destroyTask always runs on the UI thread whatever thread calls
     * scheduleDestroy.
     */
    private Handler mainHandler      = new Handler(Looper.getMainLooper());
    private Runnable destroyTask     = new Runnable() {
        @Override
        public final void run() {
            // An ad that is still fresh and unused is left alone even when a destroy was
            // scheduled. compareAndSet lets only one run get past this point.
            if ((clicked || impressed || isExpired()) && destroyed.compareAndSet(false, true)) {
                FileLogger.logDebug("ad_sdk", "Ad destroy:" + adPosition + " placementId:" + placementId + " source:" + source);
                if (nativeAd instanceof NativeAd) {
                    ((NativeAd) nativeAd).unregisterView();
                    ((NativeAd) nativeAd).destroy();
                }
                // The source slot is released only on the run that actually destroys the ad.
                AdCacheManager.instance.releaseSource(source);
                if (nativeAd instanceof AdView) {
                    ((AdView) nativeAd).destroy();
                } else if (nativeAd instanceof NativeExpressAdView) {
                    ((NativeExpressAdView) nativeAd).destroy();
                }
            }
        }
    };
    public int adPosition;
    public int priority;
    public int source;
    public String placementId = "";
    public String adTitle;
    public Uri coverImageUri;
    public String bodyText;
    public String callToAction;
    /**
     * Holds the network's own ad object. Its runtime type decides what destroyTask frees, and
     * source 7 code casts it to AdOffer.
     */
    public Object nativeAd;
    public long lastAccessTime;
    public long lastUsedTime;
    public Uri iconUri;
    public String subtitle;
    public boolean isCached;
    public boolean isImpressionTracked;
    public AdType adType;
    /**
     * Lifetime measured from createTime, in milliseconds.
     */
    public long expireMillis;
    public long loadTime;
    /**
     * Set from elapsedRealtime at the first impression. It stays 0 until then.
     */
    public long impressionTime;
    public AdClickListener clickListener;
    public boolean isInstalled;
    public String packageName;
    /**
     * Elapsed-realtime at construction. Sleep time is included, and wall-clock changes do not move
     * it.
     */
    public long createTime;

    /**
     * Guard flags that make impression and click handling run once, and that also allow
     * destroyTask to proceed.
     */
    boolean impressed;
    boolean clicked;
    AtomicBoolean destroyed = new AtomicBoolean(false);

    private AdInstance() {
        createTime = SystemClock.elapsedRealtime();
    }

    public final boolean isExpired() {
        // Strictly greater-than. With createTime 10,000 and expireMillis 3,600,000 the ad turns
        // expired once elapsedRealtime passes 3,610,000. With expireMillis 0 it is expired one
        // millisecond after creation.
        return SystemClock.elapsedRealtime() > createTime + expireMillis;
    }

    public final boolean hasAdContent() {
        return nativeAd instanceof NativeAd && FbAdUtils.hasAdContent((NativeAd) nativeAd);
    }

    public final void scheduleDestroy() {
        // Once destroyed, further calls do nothing at all.
        if (!destroyed.get()) {
            // Removing before posting keeps at most one pending destroyTask per ad.
            mainHandler.removeCallbacks(destroyTask);
            mainHandler.post(destroyTask);
            // The listener is dropped even if destroyTask then declines to destroy, so later
            // clicks no longer notify it.
            clickListener = null;
        }
    }

    public final void recordImpression() {
        if (!impressed) {
            FileLogger.logDebug("ad_sdk", "onImpression:" + adPosition + " placementId:" + placementId + " source:" + source);

            impressed = true;
            // Used as the start point for the clicktime duration in recordClick.
            impressionTime = SystemClock.elapsedRealtime();

            // 记录本次展示时间
            AdShowRules showRules = AdShowRules.getInstance(SdkInitializer.getContext());
            // Wall-clock time is stored because these values are read later, possibly after a
            // reboot, when elapsedRealtime has restarted.
            long currentTimeMillis = System.currentTimeMillis();
            SharedPreferences.Editor editor = PreferencesCache.getInstance().getPreferences(showRules.context, "interval").edit();
            // Positions under global limits also record the last shown position ("lp") and its
            // time ("st").
            if (showRules.usesGlobalLimits(adPosition)) {
                editor.putInt("lp", adPosition);
                editor.putLong("st", currentTimeMillis);
            }
            // The per-position last-shown time is keyed by the position number as a string.
            editor.putLong(String.valueOf(adPosition), currentTimeMillis);
            editor.apply();

            // 累计展示次数
            SharedPreferences preferences = PreferencesCache.getInstance().getPreferences(showRules.context, "interval");
            SharedPreferences.Editor countEditor = preferences.edit();
            if (showRules.usesGlobalLimits(adPosition)) {
                countEditor.putInt("scd", preferences.getInt("scd", 0) + 1);
            }
            countEditor.apply();

            // Milliseconds from creating this object to its first impression. For example, created
            // at 5,000 and shown at 7,500 gives 2,500.
            long timeToShow = impressionTime - createTime;
            Map<String, String> map = new HashMap<>();
            map.put("impressiontime", String.valueOf(timeToShow));
            AdReports.putAdInfo(map, this);
            AdReports.putPlacementId(map, this);
            AdReports.putChannel(map);
            AdReports.reportAdEvent(EventNames.adShowEvent, map);

            // Removed so that AdCache.getCachedAd cannot serve an ad that was already shown.
            AdCache.getInstance().removeAd(this);

            String positionStr = String.valueOf(adPosition);
            String configVersion = String.valueOf(AdPolicyManager.getInstance(SdkInitializer.getContext()).getVersion());
            AdRecord.AdRecordBuilder builder = new AdRecord.AdRecordBuilder();
            builder.pageId = positionStr;
            builder.effective = true;
            builder.policyId = configVersion;
            builder.pkgName = packageName;
            builder.adSource = String.valueOf(source);
            // Event type "1" marks an impression; recordClick uses "2".
            builder.eventType = "1";
            FileLogger.logDebug("ad_sdk", "packageName----------------------- : " + packageName);
            if (adType != null) {
                builder.adType = String.valueOf(adType.ordinal);
            }
            // Sources 4, 10, 11 and 12 carry the placement as admobPlacementId. Source 3
            // carries it as fbPlacementId, and source 7 sends its offer's app ids instead.
            if (source != 11 && source != 10 && source != 4 && source != 12) {
                // Sources other than 3, 4, 7, 10, 11 and 12 send the record with no placement or
                // app id.
                if (source == 3) {
                    builder.fbPlacementId = placementId;
                } else if (source == 7) {
                    // Source 7 holds the AdOffer that VirgoNativeLoader loaded.
                    AdOffer afAd = (AdOffer) nativeAd;
                    builder.appId = afAd.offer.appId;
                    builder.appIdPs = afAd.offer.appIdPs;
                }
            } else {
                builder.adMobUnitId = placementId;
            }
            // A generic record goes first, then a network-specific one for the same source groups
            // that AdCache uses when reporting expiry.
            AdRecord record = builder.build();
            AdEventSender.sendEvent(record.getCategory(), record.toHashMap());
            FileLogger.logDebug("bs_track", record.getCategory() + ": " + record.toString());

            if (source == 3) {
                FbRecord adFbRecord = FbRecord.buildAdShowFbRecord(this);
                AdEventSender.sendEvent(adFbRecord.getCategory(), adFbRecord.toHashMap());
                FileLogger.logDebug("bs_track", "showNature, " + adFbRecord.getCategory() + ": " + adFbRecord.toString());
            } else if (source == 4 || source == 11 || source == 10 || source == 12) {
                AmRecord amRecord = AmRecord.buildAdShowAmRecord(this);
                AdEventSender.sendEvent(amRecord.getCategory(), amRecord.toHashMap());
                FileLogger.logDebug("bs_track", "showNature, " + amRecord.getCategory() + ": " + amRecord.toString());
            } else if (source == 7) {
                AfRecord afRecord = AfRecord.buildAdShowAfRecord(this);
                AdEventSender.sendEvent(afRecord.getCategory(), afRecord.toHashMap());
                FileLogger.logDebug("bs_track", "showNature, " + afRecord.getCategory() + ": " + afRecord.toString());
            }
        }
    }

    public final void recordClick() {
        FileLogger.logDebug("ad_sdk", "onClick:" + adPosition + " placementId:" + placementId + " source:" + source);
        // The listener hears every click, while the reporting below runs only for the first.
        if (clickListener != null) {
            clickListener.onAdClicked();
        }
        if (!clicked) {
            clicked = true;
            // If recordImpression never ran, impressionTime is still 0, and this value becomes the
            // time since boot.
            long showDuration = SystemClock.elapsedRealtime() - impressionTime;
            Map<String, String> map = new HashMap<>();
            map.put("clicktime", String.valueOf(showDuration));
            AdReports.putAdInfo(map, this);
            AdReports.putPlacementId(map, this);
            AdReports.putChannel(map);
            AdReports.reportAdEvent(EventNames.adClickEvent, map);

            // A clicked ad is taken out of the cache just like a shown one.
            AdCache.getInstance().removeAd(this);

            InstallCache.saveInstallRecord(this, "", "", System.currentTimeMillis());

            String configVersion = String.valueOf(AdPolicyManager.getInstance(SdkInitializer.getContext()).getVersion());
            String positionStr = String.valueOf(adPosition);
            long currentTimeMillis = System.currentTimeMillis();
            AdRecord.AdRecordBuilder builder = new AdRecord.AdRecordBuilder();
            builder.policyId = configVersion;
            builder.pageId = positionStr;
            builder.adSource = String.valueOf(source);
            builder.eventType = "2";
            builder.pkgName = packageName;
            // Unlike the impression record, the click record carries an explicit wall-clock
            // timestamp.
            builder.timeStamp = currentTimeMillis;
            if (adType != null) {
                builder.adType = String.valueOf(adType.ordinal);
            }
            if (source != 11 && source != 10 && source != 4 && source != 12) {
                if (source == 3) {
                    builder.fbPlacementId = placementId;
                } else if (source == 7) {
                    AdOffer afAd = (AdOffer) nativeAd;
                    builder.appId = afAd.offer.appId;
                    builder.appIdPs = afAd.offer.appIdPs;
                }
            } else {
                builder.adMobUnitId = placementId;
            }
            AdRecord record = builder.build();
            AdEventSender.sendEvent(record.getCategory(), record.toHashMap());
            FileLogger.logDebug("bs_track", record.getCategory() + ": " + record.toString());

            // For ads other than app-install ads clicked while a secure lock screen is up, the
            // destination is stored in PendingClickRedirect.pendingUrl. Only AdMob content ads
            // (source 4) and source 3 NativeAd objects qualify. ClickRedirectReceiver opens it
            // later. Each such click overwrites any earlier pending URL.
            if (adType != AdType.AppInstall) {
                KeyguardManager km = (KeyguardManager) SdkInitializer.getContext().getSystemService(Context.KEYGUARD_SERVICE);
                if (km.inKeyguardRestrictedInputMode() && km.isKeyguardSecure()) {
                    // 锁屏状态下暂存点击链接
                    if (source == 4 && nativeAd != null && nativeAd instanceof NativeContentAd) {
                        PendingClickRedirect.pendingUrl = AdClickIdParser.extractContentClickUrl((NativeContentAd) nativeAd);
                    } else if (source == 3 && nativeAd != null && nativeAd instanceof NativeAd) {
                        PendingClickRedirect.pendingUrl = FbAdUtils.getOpenLinkUrl((NativeAd) nativeAd);
                    }
                }
            }
        }
    }

    /**
     * Chainable setters that write straight into the wrapped AdInstance.
     */
    public static final class AdBuilder {
        public AdInstance adInstance;

        public AdBuilder() {
            // The private constructor runs here, so createTime, and with it the expiry clock,
            // starts when the builder is made, not at build().
            adInstance = new AdInstance();
        }

        public AdBuilder(AdInstance adInstance) {
            // Wraps an existing ad so its fields can be changed in place. createTime is left as it
            // was.
            this.adInstance = adInstance;
        }

        public final AdBuilder setSource(int source) {
            adInstance.source = source;
            return this;
        }

        public final AdBuilder setAdType(AdType type) {
            adInstance.adType = type;
            return this;
        }

        public final AdBuilder setAdTitle(String title) {
            adInstance.adTitle = title;
            return this;
        }

        public final AdBuilder setIconUri(Uri uri) {
            adInstance.iconUri = uri;
            return this;
        }

        public final AdBuilder setSubtitle(String subtitle) {
            adInstance.subtitle = subtitle;
            return this;
        }

        public final AdBuilder setCoverImageUri(Uri coverImageUri) {
            adInstance.coverImageUri = coverImageUri;
            return this;
        }

        public final AdBuilder setBodyText(String bodyText) {
            adInstance.bodyText = bodyText;
            return this;
        }

        public final AdBuilder setCallToAction(String callToAction) {
            adInstance.callToAction = callToAction;
            return this;
        }

        public final AdBuilder setNativeAd(Object nativeAd) {
            adInstance.nativeAd = nativeAd;
            return this;
        }

        public final AdBuilder setPackageName(String packageName) {
            adInstance.packageName = packageName;
            return this;
        }

        public final AdBuilder setAdPosition(int adPosition) {
            adInstance.adPosition = adPosition;
            return this;
        }

        public final AdBuilder setExpireMillis(long expireMillis) {
            adInstance.expireMillis = expireMillis;
            return this;
        }

        public final AdBuilder setPlacementId(String placementId) {
            adInstance.placementId = placementId;
            return this;
        }

        public final AdBuilder setPriority(int priority) {
            adInstance.priority = priority;
            return this;
        }

        public final AdBuilder setLoadTime(long loadTime) {
            adInstance.loadTime = loadTime;
            return this;
        }

        public final AdBuilder setInstalled(boolean installed) {
            adInstance.isInstalled = installed;
            return this;
        }

        public final AdBuilder setCached(boolean cached) {
            adInstance.isCached = cached;
            return this;
        }

        public final AdBuilder setImpressionTracked(boolean impressionTracked) {
            adInstance.isImpressionTracked = impressionTracked;
            return this;
        }

        public final AdBuilder setLastAccessTime(long lastAccessTime) {
            adInstance.lastAccessTime = lastAccessTime;
            return this;
        }

        public final AdBuilder setLastUsedTime(long lastUsedTime) {
            adInstance.lastUsedTime = lastUsedTime;
            return this;
        }

        public final AdInstance build() {
            // Returns the same object the setters changed, not a copy. Setters called after
            // build() still affect it.
            return adInstance;
        }
    }
}
