// Stand-in for Google Mobile Ads: only the members this app calls. It keeps no ads: a request
// asks the stand-in server for https://ads.stand-in.example/fill/admob/<unitId> (a 404 is no fill)
// and serves what that answers.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One ad request.
 */
public class AdRequest {
    /** The errorCode of onAdFailedToLoad when the network has no ad for the unit. */
    static final int ERROR_CODE_NO_FILL = 3;
    static final int ERROR_CODE_NETWORK_ERROR = 2;

    AdRequest() {
    }

    /**
     * Fetches the unit's fill off the main thread and hands it to the callback on the main
     * thread, or null with the error code.
     */
    void fetch(final String unitId, final FillCallback callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject fill = null;
                int errorCode = ERROR_CODE_NO_FILL;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL("https://ads.stand-in.example/fill/admob/" + unitId).openConnection();
                    if (connection.getResponseCode() != 404) {
                        InputStream in = connection.getInputStream();
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        byte[] buffer = new byte[4096];
                        for (int n; (n = in.read(buffer)) > 0; ) {
                            out.write(buffer, 0, n);
                        }
                        in.close();
                        fill = new JSONObject(out.toString("UTF-8"));
                    }
                } catch (Exception e) {
                    errorCode = ERROR_CODE_NETWORK_ERROR;
                }
                final JSONObject result = fill;
                final int code = errorCode;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFill(result, code);
                    }
                });
            }
        }).start();
    }

    interface FillCallback {
        void onFill(JSONObject fill, int errorCode);
    }

    public static final class Builder {
        /**
         * The id is ignored in this stub; in Google Mobile Ads it makes that device get test ads.
         */
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
