/*
 * Sends location-related HTTP requests and returns the reply, either as text or as a parsed
 * Location. sendLocateRequest reads the config through parseBinaryParams and parseLocateParams to
 * pick one of three endpoints, builds a body from the payload or the location string, and makes at
 * most two attempts. sendCollectionData posts raw data with the same two-attempt loop, and
 * requestGoogleLocation posts a JSON query once and parses the coordinates in the reply. All three
 * first call getAvailableNetworkType and return early when there is no connection. Each attempt
 * gets a new client from createHttpClient, which picks a proxy on mobile networks, and the client
 * is shut down in a finally block.
 */
package com.autonavi.aps.amapapi;

import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.UnknownHostException;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static request helpers; the singleton instance has no fields of its own.
 */
public final class ApsLocateRequest {
	private static ApsLocateRequest instance = null;

	private ApsLocateRequest() {
	}

	/**
	 * Being synchronized on the class, two threads making the first call at the same moment both
	 * receive the same instance.
	 */
	public synchronized static ApsLocateRequest getInstance() {
		if (instance == null) {
			instance = new ApsLocateRequest();
		}
		return instance;
	}

	/**
	 * Returns the reply body, or null when no network is connected, when both attempts fail with a
	 * caught network error or a non-200 status, or when the body read is empty. Other exceptions,
	 * such as JSON or URI errors, reach the caller after the finally block has cleaned up.
	 */
	public static String sendLocateRequest(String locStr, Context context,
			JSONObject config, PayloadSource payload) throws Exception {
		NetworkInfo networkInfo = Utils.getNetWorkInfo(context);
		String ret = null;
		// -1 means there is no available, connected network, so no attempt is made.
		if (getAvailableNetworkType(networkInfo) == -1) {
			return null;
		}
		boolean done = false;
		HttpClient httpClient = null;
		boolean useTransfer;
		boolean useBinary;
		int retry = 0;
		String result = "";
		BufferedReader reader = null;
		InputStreamReader isR = null;
		GZIPInputStream gzipInput = null;
		StringBuilder responseData = new StringBuilder();
		InputStream inputStream = null;
		HttpPost httpPost = null;
		// loc is replaced only in binary mode 3 and is always rebuilt from locStr, so a retry
		// never adds the key prefix twice.
		String loc = locStr;
		// retry counts every pass and done ends the loop after the first 200 reply. Example: a
		// SocketTimeoutException on pass 0 leaves done false, retry becomes 1, and pass 1 tries
		// again with a new client.
		while (retry < 2 && !done) {
			try {
				httpClient = createHttpClient(context, networkInfo, config,
						false);
				// Both parsers put "false" in slot 0 when their keys are missing; binary wins over
				// transfer, and transfer wins over the plain endpoint.
				String[] paramsArgs = parseLocateParams(config);
				String[] binParamsArgs = parseBinaryParams(config);
				useTransfer = paramsArgs[0].equals("true");
				useBinary = binParamsArgs[0].equals("true");
				if (useBinary) {
					// 支持bin的情况, 使用bin
					if (Const.binaryMode != 3) {
						httpPost = new HttpPost("http://apilocate.example/mobile/binary");
					} else {
						httpPost = new HttpPost("http://apilocate.example/mobile");
					}
				} else if (useTransfer) {
					// 不支持bin时, 如果支持trans, 使用trans地址
					String url = "http://m5.example/ws/transfer/aps/locate/" + "?dip=" + paramsArgs[1]
							+ "&div=" + paramsArgs[2] + "&die="
							+ paramsArgs[3] + "&did=" + paramsArgs[4]
							+ "&dic=" + paramsArgs[5] + "&diu="
							+ paramsArgs[6] + "&diu2=" + paramsArgs[7]
							+ "&diu3=" + paramsArgs[8] + "&channel="
							+ paramsArgs[9] + "&cifa=" + paramsArgs[10]
							+ "&from=" + paramsArgs[11] + "&session="
							+ paramsArgs[12] + "&stepid=" + paramsArgs[13];
					// Values are joined into the query without encoding, so a null session or
					// stepid appears as the text "null".
					httpPost = new HttpPost(url);
				} else {
					// 不支持trans, 使用原地址
					httpPost = new HttpPost("http://aps.example/APS/r");
				}

				// bin和trans用UTF-8, 其余用GBK
				String charset;
				// The same charset encodes the outgoing location string and is the fallback for
				// decoding the reply when Content-Type names no charset.
				if (useBinary) {
					charset = "UTF-8";
				} else if (useTransfer) {
					charset = "UTF-8";
				} else {
					charset = "GBK";
				}
				// 拼接locStr
				if (useBinary && Const.binaryMode == 3) {
					// In mode 3 the key goes in the form body rather than in a header; key "k1"
					// and locStr "a" give "key=k1&loc=a".
					loc = String.format("key=%s&loc=%s", binParamsArgs[1], locStr);
				}

				// 支持bin且模式为3时不使用payload, 其余情况使用payload
				byte[] byteToRequest = null;
				// Binary mode 3 always sends the form string and never reads the payload.
				if (payload != null && !(useBinary && Const.binaryMode == 3)) {
					byteToRequest = payload.toByteArray(); // 获取请求体
				}

				// With no payload bytes (null payload, mode 3, or toByteArray returning null), the
				// location string encoded in charset becomes the body.
				if (byteToRequest == null) {
					byteToRequest = Utils.gz(loc.getBytes(charset)); // locStr
				} else {
					// Only payload bodies add the ver=4.0 marker, and only on non-binary
					// endpoints. The transfer URL already has a query, so it appends with "&"; the
					// plain URL has none, so it uses "?".
					if (!useBinary) {
						// 非bin接口时请求地址拼接版本号；分trans和非trans
						if (useTransfer) {
							httpPost.setURI(new URI(
									httpPost.getURI() + "&ver=4.0"));
						} else {
							httpPost.setURI(new URI(
									httpPost.getURI() + "?ver=4.0"));
						}
					}
					// Every body goes through Utils.gz, which the gzipped header below announces.
					byteToRequest = Utils.gz(byteToRequest);
				}

				ByteArrayEntity entity = new ByteArrayEntity(byteToRequest);
				entity.setContentType("application/octet-stream");
				// The reply is unwrapped only when its Content-Encoding header actually says gzip.
				httpPost.addHeader("Accept-Encoding", "gzip");
				httpPost.addHeader("gzipped", "1");
				if (useBinary) {
					// The key header is sent only in mode 0; in mode 3 the key is in the body, and
					// other modes send no key.
					if (Const.binaryMode == 0) {
						httpPost.addHeader("key", binParamsArgs[1]);
					}
					httpPost.addHeader("X-INFO", binParamsArgs[2]);
					httpPost.addHeader("X-BIZ", binParamsArgs[3]);
					// 传User-Agent
					if (!TextUtils.isEmpty(binParamsArgs[4])
							&& binParamsArgs[4].length() > 0) {

						// parseBinaryParams reports binary as usable only with a non-empty
						// User-Agent, so this header is present on every binary request.
						httpPost.addHeader("User-Agent", binParamsArgs[4]);
					}
				}

				// Clears any text left by an earlier attempt that failed partway through reading.
				responseData.delete(0, responseData.length());
				httpPost.setEntity(entity);
				HttpResponse httpResponse = httpClient.execute(httpPost);
				// A non-200 status throws nothing; done stays false, so the loop makes its second
				// attempt.
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					String contentType = httpResponse.getEntity()
							.getContentType().getValue();
					String contentCharSet = "";
					// The charset is taken as everything after "charset=", so "text/plain;
					// charset=UTF-8" yields "UTF-8".
					int index = contentType.indexOf("charset=");
					if (index != -1) {
						contentCharSet = contentType.substring(index + 8);
					}
					if (TextUtils.isEmpty(contentCharSet)) {
						contentCharSet = charset;
					}
					inputStream = httpResponse.getEntity().getContent();
					Header contentEncoding = httpResponse
							.getFirstHeader("Content-Encoding");
					boolean isGZIP = contentEncoding != null ? contentEncoding
							.getValue().equalsIgnoreCase("gzip") : false;
					if (isGZIP) {
						gzipInput = new GZIPInputStream(inputStream);
					}
					if (gzipInput != null) {
						isR = new InputStreamReader(gzipInput, contentCharSet);
					} else {
						isR = new InputStreamReader(inputStream, contentCharSet);
					}
					reader = new BufferedReader(isR, 2048);
					String temp;

					// Lines are joined with no separator, and reading stops at the first empty
					// line or at end of stream, since a null line also counts as empty.
					while (true) {
						temp = reader.readLine();
						if (TextUtils.isEmpty(temp)) {
							break;
						}
						responseData.append(temp);
					}
					result = responseData.toString();
					responseData.delete(0, responseData.length());
					// Once done is true the loop exits, so the nulled builder is not used again.
					responseData = null;
					done = true;
				}
			} catch (UnknownHostException unknownHost) {
				// 网络异常时重试
			} catch (SocketException socketException) {
			} catch (SocketTimeoutException socketTimeoutException) {
			} catch (ConnectTimeoutException connectionTimeoutException) {
			} catch (IllegalStateException illegalStateException) {
			} catch (EOFException eofexception) {
			} finally {
				// The request is aborted before the client shuts down, which releases the
				// connection whether or not the body was fully read.
				if (httpPost != null) {
					httpPost.abort();
					httpPost = null;
				}
				if (httpClient != null) {
					httpClient.getConnectionManager().shutdown();
					httpClient = null;
				}
				if (gzipInput != null) {
					try {
						gzipInput.close();
					} catch (Exception e) {
					}
					gzipInput = null;
				}
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (Exception e) {
					}
					inputStream = null;
				}
				if (isR != null) {
					// These two closes are not wrapped in try, so an IOException here leaves the
					// loop and reaches the caller.
					isR.close();
					isR = null;
				}
				if (reader != null) {
					reader.close();
					reader = null;
				}
			}
			// Counts successful and failed passes alike; after two passes the loop stops.
			retry++;
		}
		// An empty body is reported as null, the same as a failure.
		if (!TextUtils.isEmpty(result)) {
			ret = result;
		}
		return ret;
	}

	/**
	 * Builds a single-use client with a 30-second timeout and one registered scheme: https on 443
	 * when trustHttps is set, otherwise plain http on 80. networkInfo must be non-null; callers
	 * ensure this through getAvailableNetworkType.
	 */
	private static HttpClient createHttpClient(final Context context,
			NetworkInfo networkInfo, JSONObject config, boolean trustHttps)
			throws Exception {
		HttpParams params = new BasicHttpParams();
		// 设置代理
		String host = null;
		int port = -1;
		// Only mobile connections get a proxy; every other network type connects directly.
		if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
			// SDK 11 and later ask the default ProxySelector; earlier versions read the preferred
			// APN from the telephony content provider.
			if (Utils.getSdk() >= 11) { // 3.0以上，直接探测用户设置的ProxySelector
				Proxy proxy = getSystemProxy();
				if (proxy != null) {
					InetSocketAddress proxyAddress = null;
					try {
						// If the proxy address is not an InetSocketAddress, the cast fails and is
						// caught, and no proxy is set from it.
						proxyAddress = (InetSocketAddress) proxy.address();
					} catch (Exception e) {
					}
					if (proxyAddress != null) {
						host = proxyAddress.getHostName();
						port = proxyAddress.getPort();
					}
				}
			} else { // 2.3以下，直接使用“默认的APN”作为apn信息
				Uri uri = Uri.parse("content://telephony/carriers/preferapn");
				Cursor cursor = null;
				try {
					cursor = context.getContentResolver().query(uri, null,
							null, null, null);
					if (cursor != null && cursor.moveToFirst()) {
						String apn = cursor.getString(cursor
								.getColumnIndex("apn"));
						if (!TextUtils.isEmpty(apn)) {
							apn = apn.toLowerCase();
						}
						// "ctwap" is tested before "wap" because it also contains "wap". Each
						// branch uses port 80 and falls back to a fixed host when
						// getDefaultProxyHost returns the text "null".
						if (!TextUtils.isEmpty(apn) && apn.contains("ctwap")) {
							host = getDefaultProxyHost();
							if (TextUtils.isEmpty(host)
									|| host.equals("null")) {
								host = "10.0.0.200";
							}
							port = 80;
						} else if (!TextUtils.isEmpty(apn)
								&& apn.contains("wap")) {
							host = getDefaultProxyHost();
							if (TextUtils.isEmpty(host)
									|| host.equals("null")) {
								host = "10.0.0.172";
							}
							port = 80;
						}
					}
				} catch (SecurityException se) {
					// 无权限读取APN时，改用网络的附加信息
					if (!TextUtils.isEmpty(networkInfo.getExtraInfo())) {
						String extraInfo = networkInfo.getExtraInfo()
								.toLowerCase();
						if (extraInfo.contains("ctwap")) {
							host = getDefaultProxyHost();
							if (TextUtils.isEmpty(host)
									|| host.equals("null")) {
								host = "10.0.0.200";
							}
							port = 80;
						}
						else if (extraInfo.contains("wap")) {
							host = getDefaultProxyHost();
							if (TextUtils.isEmpty(host)
									|| host.equals("null")) {
								host = "10.0.0.172";
							}
							port = 80;
						}
					}
				} catch (Exception e) {
					Utils.printE(e);
				} finally {
					if (cursor != null) {
						cursor.close();
						cursor = null;
					}
				}
			}
			// Config values replace the detected proxy only when both host and port are present,
			// and only on mobile. An unparseable port keeps the earlier value: port "abc" after a
			// detected port 80 switches the host but keeps 80; with nothing detected, port stays
			// -1 and no proxy is set.
			if (config != null) {
				try {
					String tempHost = null;
					if (config.has("host")) {
						tempHost = config.getString("host");
					}
					String tempPort = null;
					if (config.has("port")) {
						tempPort = config.getString("port");
					}
					// host和port都有时才使用配置的代理
					if (!TextUtils.isEmpty(tempHost)
							&& !TextUtils.isEmpty(tempPort)) {
						host = tempHost;
						try {
							port = Integer.parseInt(tempPort);
						} catch (Exception e) {
						}
					}
				} catch (Exception e) {
				}
			}
		}

		// A proxy is set only when a host was found and port is not -1.
		if (!TextUtils.isEmpty(host) && port != -1) { // 设置代理
			HttpHost httpHost = new HttpHost(host, port, "http");
			params.setParameter(ConnRoutePNames.DEFAULT_PROXY, httpHost);
		}
		Utils.setTimeOut(params, 30000);
		// Turning off Expect: 100-continue makes the client send the body immediately, without
		// first waiting for an interim reply.
		HttpProtocolParams.setUseExpectContinue(params, false);
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		Scheme scheme = null;
		if (trustHttps) {
			SslSocketFactory sslSocketFactory = new SslSocketFactory();
			scheme = new Scheme("https", sslSocketFactory, 443);
		} else {
			PlainSocketFactory plainSocketFactory = PlainSocketFactory
					.getSocketFactory();
			scheme = new Scheme("http", plainSocketFactory, 80);
		}
		schemeRegistry.register(scheme);
		ThreadSafeClientConnManager manager = new ThreadSafeClientConnManager(
				params, schemeRegistry);

		return new DefaultHttpClient(manager, params);
	}

	/**
	 * Returns the ConnectivityManager type of a connected network, or -1 when the info is null,
	 * unavailable or disconnected.
	 */
	public static int getAvailableNetworkType(NetworkInfo networkInfo) {
		if (networkInfo != null && networkInfo.isAvailable()) {
			if (networkInfo.isConnected()) {
				return networkInfo.getType();
			}
		}
		return -1;
	}

	/**
	 * A null manager maps to type 0, and any type with no mapped name yields "UNKNOWN".
	 */
	public static String getNetworkTypeName(TelephonyManager telephonyManager) {
		int type = 0;
		if (telephonyManager != null) {
			type = telephonyManager.getNetworkType();
		}
		return Const.networkTypeNames.get(type, "UNKNOWN");
	}

	/**
	 * @param json
	 * @return 0:是否有分大接口的参数，1:dip，2:div，3:die，4:did，5:dic，6:diu，7:diu2，8:diu3，
	 *         9:channel，10:cifa，11:from，12:session，13:stepid
	 */
	public static String[] parseLocateParams(JSONObject json) {
		// Slots are laid out as in the javadoc; slot 0 is always set by the end, while the others
		// stay null unless every required key is read.
		String[] result = new String[14];
		if (json == null || TextUtils.isEmpty("http://m5.example/ws/transfer/aps/locate/")) {
			/* 没有参数或定位参数分大aps，设置不可用分大接口 */
			result[0] = "false";
		} else {
			/* 有分大aps接口就开始取字段 */
			String[] queryId = { "p", "v", "e", "d", "c", "u", "u2", "u3" };
			String[] extra = { "channel", "cifa", "from" };
			boolean isDiParamsOK = true;
			boolean isParamsOK = true;
			// All eight "di" keys must be present; the loop stops at the first missing one.
			for (String id : queryId) {
				if (!json.has("di" + id)) {
					isDiParamsOK = false;
					break;
				}
			}
			// channel, cifa and from are also required, while session and stepid are optional and
			// stay null when absent.
			for (String id : extra) {
				if (!json.has(id)) {
					isParamsOK = false;
				}
			}
			if (isDiParamsOK && isParamsOK) {
				String dip = null;
				String div = null;
				String die = null;
				String did = null;
				String dic = null;
				String diu = null;
				String diu2 = null;
				String diu3 = null;
				String chl = null;
				String cif = null;
				String fro = null;
				String session = null;
				String stepid = null;
				try {
					dip = json.getString("dip");
					div = json.getString("div");
					die = json.getString("die");
					did = json.getString("did");
					dic = json.getString("dic");
					diu = json.getString("diu");
					diu2 = json.getString("diu2");
					diu3 = json.getString("diu3");

					chl = json.getString("channel");
					cif = json.getString("cifa");
					fro = json.getString("from");

					if (json.has("session")) {
						session = json.getString("session");
					}
					if (json.has("stepid")) {
						stepid = json.getString("stepid");
					}

					result[0] = "true";

					result[1] = dip;
					result[2] = div;
					result[3] = die;
					result[4] = did;
					result[5] = dic;
					result[6] = diu;
					result[7] = diu2;
					result[8] = diu3;

					result[9] = chl;
					result[10] = cif;
					result[11] = fro;

					result[12] = session;

					result[13] = stepid;
				} catch (JSONException e) {
				}
			}

			// Normalises slot 0 to exactly "true" or "false", which covers a JSONException thrown
			// before it was set.
			if (TextUtils.isEmpty(result[0]) || !result[0].equals("true")) {
				result[0] = "false";
			}
		}
		return result;
	}

	/**
	 * @param json
	 * @return 0：是否有bin接口的参数，1:Key参数，2:X-Info参数，3：X-BIZ参数,4:User-Agent参数
	 */
	public static String[] parseBinaryParams(JSONObject json) {
		// Slot 0 says whether binary is usable, and slots 1 to 4 hold key, X-INFO, X-BIZ and
		// User-Agent.
		String[] result = new String[5];
		boolean isParamsOK = true;

		if (json == null) {
			/* 没有参数，设置不可用bin接口 */
			result[0] = "false";
		} else {
			/* 开始取bin接口的字段 */
			String skey = null;
			String sinfo = null;
			String sbiz = null;
			String suser = null;
			try {
				if (json.has("key")) {
					skey = json.getString("key");
				}
				if (json.has("X-INFO")) {
					sinfo = json.getString("X-INFO");
				}
				if (json.has("X-BIZ")) {
					sbiz = json.getString("X-BIZ");
				}
				if (json.has("User-Agent")) {
					suser = json.getString("User-Agent");
				}

				// key, X-INFO and User-Agent are required; X-BIZ is optional and may stay null in
				// slot 3.
				if (TextUtils.isEmpty(skey)) {
					isParamsOK = false;
				} else if (TextUtils.isEmpty(sinfo)) {
					isParamsOK = false;
				} else if (TextUtils.isEmpty(suser)) {
					isParamsOK = false;
				}

				if (isParamsOK) {
					result[0] = "true";
					result[1] = skey;
					result[2] = sinfo;
					result[3] = sbiz;
					result[4] = suser;
				}
			} catch (JSONException e) {
			}

			if (TextUtils.isEmpty(result[0]) || !result[0].equals("true")) {
				result[0] = "false";
			}
		}
		return result;
	}

	/**
	 * Calls android.net.Proxy.getDefaultHost by reflection and returns the text "null" instead of
	 * null when nothing is found, which is what the callers compare against.
	 */
	private static String getDefaultProxyHost() {
		String defaultProxyIP = null;
		try {
			defaultProxyIP = (String) Reflect.invokeStaticMethod(
					"android.net.Proxy", "getDefaultHost", null, null);
		} catch (Exception e) {
		}
		return TextUtils.isEmpty(defaultProxyIP) ? "null" : defaultProxyIP;
	}

	/**
	 * Asks the default selector about the plain locate URL and returns the first proxy unless it
	 * is DIRECT; otherwise it returns null.
	 */
	private static Proxy getSystemProxy() {
		Proxy proxy = null;
		ProxySelector proxySelector = ProxySelector.getDefault();
		List<Proxy> proxylist = null;
		try {
			proxylist = proxySelector.select(new URI("http://aps.example/APS/r"));
		} catch (Exception e) {
			Utils.printE(e);
		}
		if (proxylist != null) {
			if (proxylist.size() > 0) {
				if (proxylist.get(0) != null) {
					if (proxylist.get(0).type() != Proxy.Type.DIRECT) {
						proxy = proxylist.get(0);
					}
				}
			}
		}
		return proxy;
	}

	/**
	 * 发送收集数据
	 */
	public static String sendCollectionData(byte[] data, Context context)
			throws Exception {

		// Posts data to the collection URL with the same two-attempt loop and returns the reply
		// body or null. Unlike sendLocateRequest, it decodes the reply as UTF-8 without a gzip
		// check and reads until end of stream, including empty lines.
		NetworkInfo networkInfo = Utils.getNetWorkInfo(context);
		String ret = null;

		if (getAvailableNetworkType(networkInfo) == -1) {
			return null;
		}
		boolean done = false;
		HttpClient httpClient = null;
		int retry = 0;
		String result = "";
		BufferedReader reader = null;
		InputStreamReader isR = null;
		StringBuilder responseData = new StringBuilder();
		InputStream inputStream = null;
		HttpPost httpPost = null;
		// The URL, carrying Const.imei and Const.imsi, is built once before the loop and reused by
		// both attempts.
		StringBuffer buffer = new StringBuffer();
		buffer.append("http://cgicol.example/collection/writedata?ver=v1.0_ali&");
		buffer.append("zei=").append(Const.imei);
		buffer.append("&zsi=").append(Const.imsi);

		while (retry < 2 && !done) {
			try {

				// A null config means createHttpClient applies no host or port override from
				// config here.
				httpClient = createHttpClient(context, networkInfo, null, false);

				httpPost = new HttpPost(buffer.toString());

				httpPost.addHeader("gzipped", "1");

				byte[] content = Utils.gz(data);
				ByteArrayEntity entity = new ByteArrayEntity(content);
				entity.setContentType("application/octet-stream");
				httpPost.setEntity(entity);
				HttpResponse httpResponse = httpClient.execute(httpPost);
				if (httpResponse.getStatusLine().getStatusCode() == 200) {

					inputStream = httpResponse.getEntity().getContent();
					isR = new InputStreamReader(inputStream, "UTF-8");

					reader = new BufferedReader(isR, 2048);
					String temp = null;

					while ((temp = reader.readLine()) != null) {
						responseData.append(temp);
					}
					result = responseData.toString();
					responseData.delete(0, responseData.length());
					responseData = null;
					done = true;

				}
			} catch (UnknownHostException unknownHost) {
				// 网络异常时重试
			} catch (SocketException socketException) {
			} catch (SocketTimeoutException socketTimeoutException) {
			} catch (ConnectTimeoutException connectionTimeoutException) {
			} finally {
				if (httpPost != null) {
					httpPost.abort();
					httpPost = null;
				}
				if (httpClient != null) {
					httpClient.getConnectionManager().shutdown();
					httpClient = null;
				}
				if (inputStream != null) {
					// These closes are unguarded, so an IOException on close reaches the caller.
					inputStream.close();
					inputStream = null;
				}
				if (isR != null) {
					isR.close();
					isR = null;
				}
				if (reader != null) {
					reader.close();
					reader = null;
				}
			}
			retry++;
		}
		if (!TextUtils.isEmpty(result)) {
			ret = result;
		}
		buffer.delete(0, buffer.length());
		return ret;
	}

	/**
	 * Makes one attempt and swallows every exception. It returns null when the request has fewer
	 * than two top-level keys, when no network is connected, on any failure, or when the reply is
	 * empty.
	 */
	public static Location requestGoogleLocation(Context context,
			JSONObject request) {
		String result;
		Location gLoc = null;
		if (request.length() < 2) {
			return gLoc;
		}
		NetworkInfo networkInfo = Utils.getNetWorkInfo(context);
		if (getAvailableNetworkType(networkInfo) == -1) {// 检查网络可用
			return gLoc;
		}

		String gLocQuery = "https://www.googleapis.com/geolocation/v1/geolocate?key=YOUR_API_KEY";

		HttpPost httpPost = new HttpPost(gLocQuery);
		httpPost.addHeader("Content-Type", "application/json");
		httpPost.addHeader("Accept-Encoding", "gzip");

		BufferedReader reader = null;
		InputStreamReader isR = null;
		InputStream inputStream = null;
		HttpClient httpClient = null;
		try {// 构造请求
			// trustHttps registers the https scheme, which this https URL needs.
			httpClient = createHttpClient(context, networkInfo, null, true);
			httpPost.setEntity(new StringEntity(request.toString()));
			HttpResponse httpResponse = httpClient.execute(httpPost);
			StringBuilder responseData = new StringBuilder();
			String temp;
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				inputStream = httpResponse.getEntity().getContent();
				Header contentEncoding = httpResponse
						.getFirstHeader("Content-Encoding");
				boolean isGZIP = contentEncoding != null ? contentEncoding
						.getValue().equalsIgnoreCase("gzip") : false;// 是否需要解压缩
				if (isGZIP) {
					// The stream variable is wrapped in place, so closing inputStream in the
					// finally block also closes the gzip wrapper.
					inputStream = new GZIPInputStream(inputStream);
				}
				// 读取返回结果数据
				isR = new InputStreamReader(inputStream, "GBK");
				reader = new BufferedReader(isR, 2048);
				while (true) {
					temp = reader.readLine();
					if (TextUtils.isEmpty(temp)) {
						break;
					}
					responseData.append(temp);
				}
			}
			// A non-200 status leaves the builder empty, so the method returns null.
			result = responseData.toString();
			responseData.delete(0, responseData.length());
			if (TextUtils.isEmpty(result)) {
				return gLoc;
			}
			// 解析结果
			JSONObject jsonObject = new JSONObject(result);
			// The reply must hold location.lng, location.lat and a top-level accuracy; a missing
			// key throws JSONException, which is caught, so the method returns null.
			JSONObject location = jsonObject.getJSONObject("location");
			String lngStr = location.getString("lng");// 经度
			String latStr = location.getString("lat");// 纬度
			String accuracy = jsonObject.getString("accuracy");// 精度
			// Each value is read as a string and then parsed, so an accuracy of 25.0 becomes
			// 25.0f; the provider name is "network".
			gLoc = new Location("network");
			gLoc.setLongitude(Double.parseDouble(lngStr));
			gLoc.setLatitude(Double.parseDouble(latStr));
			gLoc.setAccuracy(Float.parseFloat(accuracy));
		} catch (UnknownHostException unknownHost) {
		} catch (SocketException socketException) {
		} catch (SocketTimeoutException socketTimeoutException) {
		} catch (ConnectTimeoutException connectionTimeoutException) {
		} catch (Exception e) {
		} finally {
			if (httpPost != null) {
				httpPost.abort();
				httpPost = null;
			}
			if (httpClient != null) {
				httpClient.getConnectionManager().shutdown();
				httpClient = null;
			}
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (Exception e) {
				}
				inputStream = null;
			}
			if (isR != null) {
				try {
					isR.close();
				} catch (Exception e) {
				}
				isR = null;
			}
			if (reader != null) {
				try {
					reader.close();
				} catch (Exception e) {
				}
				reader = null;
			}
		}

		return gLoc;
	}

}
