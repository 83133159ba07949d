/*
 * Resolves the network address registered for a named API by fetching a signed, encrypted API list
 * from a policy server and searching it. fetchApiUrl runs getApiUrl on a new thread and posts the
 * outcome to the main looper. getApiUrl calls requestApiList, which sends device and app details
 * through a Volley request and blocks for up to ten seconds. resolveSignedUrl then checks the
 * list's RSA signature against a bundled certificate before findUrlInGroups picks the entry.
 * ApiListRequest encrypts the request body and decrypts the reply with the same derived AES key,
 * so both directions must stay in step.
 */
package ad.policy;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.RequestFuture;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

public final class ApiUrlResolver {
	/**
	 * Names listed here are probed for reachability before their URL is returned; all other names
	 * take the first matching entry without any network check.
	 */
	private static Set<String> retryApiNames = new HashSet<>();

	public interface ResultCallback {

		/**
		 * Callback method after getting the api url
		 *
		 * @param success whether resolved url success
		 * @param apiName the api name to query
		 * @param url     the api url
		 */
		void onResult(
				boolean success,
				String apiName,
				String url
		);
	}

	/**
	 * Resolve the api url on a background thread and report it on the main thread
	 */
	public static void fetchApiUrl(final Context context, final String apiName,
	                               final ResultCallback callback) {
		// Bound to the main looper so the callback always runs on the UI thread, whichever thread
		// calls this method.
		final Handler handler = new Handler(context.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public final void run() {
				final String url;
				// getApiUrl blocks on network I/O and certificate checks, so it must stay off the
				// main thread.
				url = getApiUrl(context, apiName);
				handler.post(new Runnable() {
					@Override
					public final void run() {
						// Covers both the empty string from failed resolution and the null
						// returned when no group holds the name.
						if (!TextUtils.isEmpty(url)) {
							callback.onResult(true, apiName, url);
						} else {
							callback.onResult(false, apiName, null);
						}
					}
				});
			}
		}).start();
	}

	/**
	 * Pick the url of the api from the api list
	 */
	public static String getApiUrl(Context context, String apiName) {
		// Stays empty when the list request fails, so callers get "" rather than null in that
		// case.
		String url = "";

		ad.policy.SignedApiList apiList = requestApiList(context);
		if (apiList != null) {
			url = resolveSignedUrl(context, apiList, apiName);
			new StringBuilder("pick url apiName ").append(apiName).append(" url ").append(url);
		}

		return url;
	}

	/**
	 * Any failure, including a type other than 1, an unreadable asset or a bad signature, yields
	 * "". The stream opened here is closed by parseCertificate.
	 */
	private static String resolveSignedUrl(Context context, ad.policy.SignedApiList apiList,
	                                       String apiName) {
		boolean verifyResult = false;
		try {
			if (apiList.type == 1) {
				InputStream inputStream = context.getAssets().open("lbesec.pem");

				X509Certificate cert = parseCertificate(inputStream);
				verifyResult = verifySign(apiList.data, cert.getPublicKey(), apiList.signature);
			}

			if (verifyResult) {
				// The signed bytes are the serialized group list itself, so they are parsed only
				// after verification has passed.
				ad.policy.ApiGroupList apiGroupList = ProtoMessage.mergeFrom(new ad.policy.ApiGroupList(), apiList.data, apiList.data.length);
				return findUrlInGroups(apiGroupList, apiName);
			}
		} catch (Exception ignored) {
		}
		return "";
	}

	/**
	 * Synchronized so concurrent lookups issue one blocking list request at a time.
	 */
	private static synchronized ad.policy.SignedApiList requestApiList(Context context) {
		ad.policy.SignedApiList apiList = null;
		try {
			ad.policy.ApiRequest request = new ad.policy.ApiRequest();
			request.appInfo = buildAppInfo(context);

			ad.policy.ClientInfo info = new ad.policy.ClientInfo();
			info.deviceId = DeviceInfoUtil.getDeviceId(context);

			TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// The SIM country is upper-cased to match the form Locale.getCountry returns; without
			// a SIM the default locale's country is used instead.
			String country = manager.getSimCountryIso();
			if (TextUtils.isEmpty(country)) {
				country = Locale.getDefault().getCountry();
			} else {
				country = country.toUpperCase();
			}
			info.country = country;
			info.networkCountry = manager.getNetworkCountryIso();
			info.locale = context.getResources().getConfiguration().locale.toString();
			info.operator = manager.getNetworkOperatorName();
			info.networkType = manager.getNetworkType();
			info.manufacturer = android.os.Build.MANUFACTURER;
			info.model = android.os.Build.MODEL;
			info.fingerprint = android.os.Build.FINGERPRINT;
			info.product = android.os.Build.PRODUCT;
			info.language = Locale.getDefault().getLanguage();
			info.sdkVersion = Build.VERSION.SDK_INT;
			info.uid = DeviceInfoUtil.getSerial(context);
			info.imei = "";
			request.clientInfo = info;

			RequestFuture<ad.policy.SignedApiList> future = RequestFuture.newFuture();
			ApiListRequest protoRequest = new ApiListRequest("https://api.policy-service.example/getapis/proto", request, future, future);
			protoRequest.setRetryPolicy(new DefaultRetryPolicy());
			// Caching is enabled so the 24-hour entry built in parseNetworkResponse can satisfy
			// later calls without a network round trip.
			protoRequest.setShouldCache(true);
			future.setRequest(protoRequest);
			VolleyQueues.getQueue().add(protoRequest);
			// Waits at most 10 000 ms; a timeout or Volley error is swallowed and the method
			// returns null.
			apiList = future.get(10 * 1000, TimeUnit.MILLISECONDS);
		} catch (Exception ignored) {
		}

		return apiList;
	}

	/**
	 * String.valueOf turns a null message into the text "null" instead of failing.
	 */
	private static <T> T requireNonNull(T obj, Object message) {
		if (obj == null) {
			throw new NullPointerException(String.valueOf(message));
		} else {
			return obj;
		}
	}

	/**
	 * Groups and entries are scanned in list order. For a name in retryApiNames an unreachable
	 * entry is skipped and scanning continues, so a later entry with the same name can still win.
	 * Worst case, one entry costs three probes plus sleeps, roughly 3×(15 s connect + 10 s read) +
	 * 9 s.
	 */
	private static String findUrlInGroups(ad.policy.ApiGroupList apiGroupList, String apiName) {
		apiGroupList = requireNonNull(apiGroupList, "apiGroupList is null");
		requireNonNull(apiGroupList.groups, "group is null");
		apiName = requireNonNull(apiName, "api name is null");

		for (ad.policy.ApiGroup apiGroup : apiGroupList.groups) {
			// Groups without an API array are skipped rather than failing the whole lookup.
			if (apiGroup.apis != null) {
				for (ad.policy.ApiEntry apiEntry : apiGroup.apis) {
					if (TextUtils.equals(apiName, apiEntry.name)) {
						if (retryApiNames.contains(apiName)) {
							boolean available = false;
							// retry three times
							for (int i = 0; i < 3; i++) {
								if (isUrlReachable(apiEntry.url)) {
									available = true;
									break;
								}
								// sleep 3s and retry again
								SystemClock.sleep(3 * 1000);
							}
							if (available) {
								return apiEntry.url;
							}
						} else {
							return apiEntry.url;
						}
					}
				}
			}
		}

		// Null, not "", when nothing matches; fetchApiUrl's emptiness check treats both as
		// failure.
		return null;
	}

	/**
	 * Reports true only when the server answers 405 (HTTP_BAD_METHOD) to the GET; any other code,
	 * a timeout or an exception gives false.
	 */
	private static boolean isUrlReachable(String url) {
		HttpURLConnection connection = null;
		try {
			final URL parsedUrl = new URL(url.trim());
			connection = (HttpURLConnection) parsedUrl.openConnection();
			// HTTPS connections trust only the CA loaded by TrustedSslFactory; if that store
			// failed to load, createSocketFactory throws and the probe returns false.
			if (TextUtils.equals("https", parsedUrl.getProtocol())) {
				TrustedSslFactory factory = TrustedSslFactory.getInstance();
				SSLSocketFactory sslSocketFactory = factory.createSocketFactory();
				HttpsURLConnection httpsURLConnection = (HttpsURLConnection) connection;
				httpsURLConnection.setSSLSocketFactory(sslSocketFactory);
			}
			connection.setReadTimeout(10 * 1000);
			connection.setConnectTimeout(15 * 1000);
			connection.setRequestMethod("GET");
			connection.connect();
			int code = connection.getResponseCode();
			if (code == HttpURLConnection.HTTP_BAD_METHOD) {
				return true;
			}
		} catch (Exception ignored) {
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		return false;
	}

	private static boolean verifySign(byte[] data, PublicKey publicKey, byte[] sign) {
		try {
			// use public key to verify rsa
			X509EncodedKeySpec keySpec = new X509EncodedKeySpec(publicKey.getEncoded());
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			PublicKey rsaKey = keyFactory.generatePublic(keySpec);

			Signature signature = Signature.getInstance("SHA1withRSA");
			signature.initVerify(rsaKey);
			signature.update(data);
			return signature.verify(sign);
		} catch (Exception e) {
			return false;
		}
	}

	private static ad.policy.AppInfo buildAppInfo(Context context) {
		ad.policy.AppInfo appInfo = new ad.policy.AppInfo();
		appInfo.flavor = "B1";
		appInfo.packageName = context.getPackageName();
		appInfo.signature = DeviceInfoUtil.getAppSignature(context);
		// The type, flavor and version values are fixed constants sent with every request.
		appInfo.type = 16;
		appInfo.version = "1.0.3291";

		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			// Hashes the installed APK file; if the package or file can't be read, apkMd5 stays
			// unset and the request is still sent.
			appInfo.apkMd5 = Md5Utils.md5OfFile(new File(packageInfo.applicationInfo.sourceDir));
		} catch (Exception ignored) {
		}
		return appInfo;
	}

	private static X509Certificate parseCertificate(InputStream inputStream) throws IOException,
			CertificateException {
		try {
			CertificateFactory factory = CertificateFactory.getInstance("X.509");
			return (X509Certificate) factory.generateCertificate(inputStream);
		} finally {
			inputStream.close();
		}
	}

	static final class ApiListRequest extends ProtoRequest {
		public ApiListRequest(String url, ad.policy.ApiRequest requestData, Response.Listener<ad.policy.SignedApiList> listener, Response.ErrorListener errorListener) {
			super(url, requestData, listener, errorListener);
		}

		@Override
		protected final Response<ad.policy.SignedApiList> parseNetworkResponse(NetworkResponse response) {
			// A null result from the base parser is turned into an explicit error so the future
			// completes with an error instead of a null success.
			Response<ad.policy.SignedApiList> parsed = super.parseNetworkResponse(response);
			if (parsed != null) {
				if (parsed.isSuccess()) {
					Cache.Entry entry = new Cache.Entry();
					entry.data = response.data;
					entry.serverDate = System.currentTimeMillis();
					// Volley treats ttl and softTtl as absolute expiry timestamps, so the cached
					// list is reused for 24 hours from receipt with no revalidation before then.
					entry.ttl = System.currentTimeMillis() + TimeUnit.HOURS.toMillis(24);
					entry.softTtl = entry.ttl;
					parsed = Response.success(parsed.result, entry);
				}
			} else {
				parsed = Response.error(new VolleyError("invalid response"));
			}
			return parsed;
		}

		@Override
		public final Map<String, String> getHeaders() {
			Map<String, String> headers = new HashMap<>();
			headers.put("LBE-ClienTime", String.valueOf(System.currentTimeMillis()));
			return headers;
		}

		@Override
		public final ProtoMessage parse(byte[] bytes) throws
				InvalidProtocolBufferNanoException {
			return decryptResponseBody(bytes);
		}

		private static ad.policy.SignedApiList decryptResponseBody(byte[] bytes) throws
				InvalidProtocolBufferNanoException {
			try {
				AesCipher aesCipher = new AesCipher();
				// The key comes from the hex form of a fixed double's bit pattern;
				// encryptRequestBody derives it identically, so changing one breaks the other.
				aesCipher.setRoundKeys(AesCipher.parseHexKey(Long.toHexString(Double.doubleToLongBits
						(5648132.522500000000))));
				// Only whole 16-byte blocks are decrypted; with 50 input bytes, 3 blocks are
				// processed and the last 2 output bytes stay zero.
				int blockCount = bytes.length / 16;
				byte[] decryptBytes = new byte[bytes.length];
				byte[] block = new byte[16];
				for (int idx = 0; idx < blockCount; idx++) {
					System.arraycopy(bytes, idx * 16, block, 0, 16);

					// decrypt one block with the cipher's round keys
					byte[] state = new byte[16];
					byte[] buffer = new byte[16];
					aesCipher.mode = "";
					byte[] firstKey = aesCipher.roundKeys[0];
					for (int i = 0; i < 16; i++) {
						state[i] = (byte) (block[i] ^ firstKey[i]);
					}
					// Each middle round applies inverse ShiftRows, the inverse S-box, the round
					// key XOR and then InvMixColumns with the standard coefficients 14, 11, 13 and
					// 9.
					for (int round = 1; round < aesCipher.rounds; round++) {
						byte[] roundKey = aesCipher.roundKeys[round];
						for (int i = 0; i < 16; i++) {
							int row = i % 4;
							// The block is column-major, so row = i % 4 and the row's shift moves
							// whole columns of four bytes; if ROW_SHIFTS[1] is 1, byte 5 reads
							// state[(5 + 16 − 4) % 16] = state[1].
							buffer[i] = state[(i + 16 - AesCipher.ROW_SHIFTS[row] * 4) % 16];
						}
						for (int i = 0; i < 16; i++) {
							state[i] = AesCipher.INV_SBOX[buffer[i] & 0xff];
						}
						for (int i = 0; i < 16; i++) {
							buffer[i] = (byte) (state[i] ^ roundKey[i]);
						}
						for (int col = 0; col < 4; col++) {
							int base = col * 4;
							state[base] = (byte) (AesCipher.gfMultiply(14, buffer[base]) ^ AesCipher.gfMultiply(11, buffer[base + 1])
									^ AesCipher.gfMultiply(13, buffer[base + 2]) ^ AesCipher.gfMultiply(9, buffer[base + 3]));
							state[base + 1] = (byte) (AesCipher.gfMultiply(9, buffer[base]) ^ AesCipher.gfMultiply(14, buffer[base + 1])
									^ AesCipher.gfMultiply(11, buffer[base + 2]) ^ AesCipher.gfMultiply(13, buffer[base + 3]));
							state[base + 2] = (byte) (AesCipher.gfMultiply(13, buffer[base]) ^ AesCipher.gfMultiply(9, buffer[base + 1])
									^ AesCipher.gfMultiply(14, buffer[base + 2]) ^ AesCipher.gfMultiply(11, buffer[base + 3]));
							int partial = AesCipher.gfMultiply(11, buffer[base]) ^ AesCipher.gfMultiply(13, buffer[base + 1])
									^ AesCipher.gfMultiply(9, buffer[base + 2]);
							state[base + 3] = (byte) (AesCipher.gfMultiply(14, buffer[base + 3]) ^ partial);
						}
					}
					// The final round omits InvMixColumns, matching the last AES decryption round.
					byte[] lastKey = aesCipher.roundKeys[aesCipher.rounds];
					for (int i = 0; i < 16; i++) {
						int row = i % 4;
						buffer[i] = state[(i + 16 - AesCipher.ROW_SHIFTS[row] * 4) % 16];
					}
					for (int i = 0; i < 16; i++) {
						buffer[i] = AesCipher.INV_SBOX[buffer[i] & 0xff];
					}
					for (int i = 0; i < 16; i++) {
						state[i] = (byte) (buffer[i] ^ lastKey[i]);
					}

					for (int i = 0; i < 16; i++) {
						decryptBytes[idx * 16 + i] = state[i];
					}
					// The next arraycopy overwrites this array and state is reallocated each pass,
					// so every block decrypts independently.
					block = state;
				}

				// The trim removes the space padding added by encryptRequestBody before the Base64
				// text is decoded and gunzipped.
				byte[] unzipBytes = GzipCodec.decompress(Base64Codec.decode(AesCipher.bytesToString(decryptBytes).trim()));
				return ProtoMessage.mergeFrom(new ad.policy.SignedApiList(), unzipBytes, unzipBytes.length);
			} catch (IOException e) {
				throw new InvalidProtocolBufferNanoException("decrypt fail");
			}
		}

		@Override
		public final byte[] toBytes(ProtoMessage requestData) {
			return encryptRequestBody((ad.policy.ApiRequest) requestData);
		}


		private byte[] encryptRequestBody(ad.policy.ApiRequest request) {
			try {
				byte[] originalBytes = super.toBytes(request);
				AesCipher aesCipher = new AesCipher();
				aesCipher.setRoundKeys(AesCipher.parseHexKey(Long.toHexString(Double.doubleToLongBits(5648132.522500000000))));
				String plainText = Base64Codec.encode(GzipCodec.compress(originalBytes));
				// Pads with spaces to a multiple of 32 characters, giving whole 16-byte blocks; a
				// 45-character Base64 string becomes 64 characters, 4 blocks and 64 cipher bytes.
				while (plainText.length() % 32 != 0) {
					plainText += " ";
				}
				int blockCount = plainText.length() / 16;
				byte[] cipherBytes = new byte[plainText.length()];
				for (int i = 0; i < blockCount; i++) {
					byte[] blockOfCipher;
					String blockString = plainText.substring(i * 16, i * 16 + 16);
					blockOfCipher = aesCipher.encryptBlock(AesCipher.stringToBytes(blockString));
					for (int j = 0; j < 16; j++) {
						cipherBytes[i * 16 + j] = blockOfCipher[j];
					}
				}
				return cipherBytes;
			} catch (IOException e) {
				e.printStackTrace();
			}

			// An I/O failure during compression or encoding sends an empty body rather than
			// throwing.
			return new byte[0];
		}
	}
}
