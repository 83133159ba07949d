package ad.policy;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;

import java.util.List;

/**
 * An offer of the project's own ad network (source 7), as the offers JSON holds it: an array of
 * these objects. One made with a context carries the requester that fetches them.
 */
public final class AdOffer {
    public String title;
    public String shortDesc;
    public String ctaBtn;
    public String pkgName;
    public String reasonTitle;
    public String iconUrl;
    public String banner;
    public Offer offer;
    final Requester requester;

    /**
     * fastjson uses this constructor for each offer in the array, so parsed offers carry no
     * requester.
     */
    public AdOffer() {
        requester = null;
    }

    /**
     * Only an offer made with a context can request offers; its requester holds that context.
     */
    public AdOffer(Context context) {
        requester = new Requester(context);
    }

    /**
     * The offer's tracking ids, which click and install records carry.
     */
    public static final class Offer {
        public String appId;
        public String appIdPs;
    }

    /**
     * Fetches the offers from the endpoint the API list names "adOffers", off the main thread.
     */
    static final class Requester {
        private final Context context;
        /**
         * Bound to the main looper, so the callback runs on the UI thread.
         */
        private final Handler handler = new Handler(Looper.getMainLooper());
        /**
         * Read when the result is delivered, not when requestOffer is called; if it is null then,
         * the result is dropped.
         */
        private OfferCallback listener;

        Requester(Context context) {
            this.context = context;
        }

        void setAdOfferListener(OfferCallback listener) {
            this.listener = listener;
        }

        void requestOffer() {
            TaskExecutors.getWorkerPool().execute(new Runnable() {
                @Override
                public void run() {
                    List<AdOffer> offers = null;
                    String error = null;
                    try {
                        String url = ApiUrlResolver.getApiUrl(context, "adOffers");
                        // A null or empty url is reported as an error without any network call.
                        if (TextUtils.isEmpty(url)) {
                            error = "no offers url";
                        } else {
                            offers = JSON.parseArray(AdPolicyManager.PolicyRefresh.fetch(url), AdOffer.class);
                        }
                    } catch (Exception e) {
                        error = String.valueOf(e);
                    }
                    final List<AdOffer> result = offers;
                    final String message = error;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener == null) {
                                return;
                            }
                            // onSuccess may receive an empty list when the server sends an empty
                            // array.
                            if (result != null) {
                                listener.onSuccess(result);
                            } else {
                                listener.onError(message);
                            }
                        }
                    });
                }
            });
        }
    }
}
