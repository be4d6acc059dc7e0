package com.ixnoria.common;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.ixnoria.core.ALSharedData;
import com.ixnoria.core.Ixnoria;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public final class ALNetworkUtil {

	private static final String TAG = ALNetworkUtil.class.getSimpleName();

	/**
	 * A key equal to "data", in any case, is written last, and a null value for it becomes empty.
	 * Every other value must be non-null. A null Bundle gives "".
	 */
	public static String urlEncode(Bundle parameters) throws NullPointerException {
		if(parameters != null) {
		      StringBuilder sb = new StringBuilder();
		      boolean first = true;
		      boolean hasData = false;
		      String dataK = "";
		      String dataV = "";
		      
		      for (String key : parameters.keySet()) {
		        if (first) first = false; else sb.append("&");
		        
		        // the "data" parameter is always appended last
		        if(key.equalsIgnoreCase("data")) {
		        	hasData = true;
		        	dataK = key;
		        	dataV = parameters.getString(key);
		        	if(dataV == null) {
		        		dataV = "";
		        	}
		        	continue;
		        }
		        
		        sb.append(URLEncoder.encode(key) + "=" +
		            URLEncoder.encode(parameters.getString(key)));
		      }
		      
		      if(hasData) {
		    	  sb.append("&");
		          sb.append(URLEncoder.encode(dataK) + "=" +
		              URLEncoder.encode(dataV));
		      }
		      return sb.toString();
		    } else {
		      return "";
		    }
	}

	/**
	 * Null gives an empty Bundle. A later duplicate key overwrites an earlier one, and a parameter
	 * without "=" gets an empty value; empty parameters are skipped.
	 */
	public static Bundle decodeUrl(String s) {
		Bundle params = new Bundle();
		 if(s!=null) {
			    String array[] = s.split("&");
			    for (String parameter : array) {
			      if (parameter.length() == 0) continue;
			      String v[] = parameter.split("=", 2);
			      params.putString(URLDecoder.decode(v[0]), v.length > 1 ? URLDecoder.decode(v[1]) : "");
			    }
			  }
		return params;
	}

	/**
	 * Merges query and fragment parameters, and fragment values win on duplicate keys. A malformed
	 * URL yields an empty Bundle.
	 */
	public static Bundle parseUrl(String url) {

		 try {
		    URL u = new URL(url);
		    Bundle b = decodeUrl(u.getQuery());
		    b.putAll(decodeUrl(u.getRef()));
		    return b;
		  } catch (MalformedURLException e) {
		    return new Bundle();
		  }
	}

	
	/**
	 * This method is helper method for making network calls to ixnoria
	 */
	public static String openUrl(String url, String method, Bundle params)
			throws MalformedURLException, IOException, NullPointerException {
		
		String userAgent = System.getProperties().getProperty("http.agent");
		// The path after the base URL, e.g. "/raw/save/secure/".
		String endPoint = url.substring(ALNetwork.baseUrl().length());
		long currTimeInMillis = System.currentTimeMillis();
		SharedPreferences mPrefs = PreferenceManager
				.getDefaultSharedPreferences(Ixnoria.getInstance()
						.getAppContext());
		String paramUrl = urlEncode(params);
		
		// appId is always sent, as 0 when the preference is missing.
		paramUrl = paramUrl + "&appId=" + mPrefs.getInt("app_id", 0);

		// Only GET puts the parameters in the query string. Any other method sends them as a POST
		// body.
		if (method.equals("GET")) {
			ALSharedData.saveEvent(currTimeInMillis, ALSharedData.Event.G, endPoint);
			url = url + "?" + paramUrl;
		}

		// only parameter names are logged, the values carry the user token
		ALLog.debug(TAG, method + " ####URL: " 
									+ url.split("\\?")[0] + "\n User-Agent:" 
									+ userAgent + "\n params=" + (params != null ? params.keySet() : null));
		URL u = new URL(url);
		HttpURLConnection conn = (HttpURLConnection) u.openConnection();
		conn.setRequestProperty("User-Agent", userAgent);
		if (!method.equals("GET")) {

			// Requests to /raw/save/secure/ are not recorded as P events.
			if (!endPoint.equals("/raw/save/secure/")) {
				ALSharedData.saveEvent(currTimeInMillis, ALSharedData.Event.P, endPoint);
			}
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");
			conn.setUseCaches(true);
			conn.setDoOutput(true);
			conn.setDoInput(true);
			// 60000 ms is 60 s. Only POST sets these timeouts, so GET uses the connection
			// defaults.
			conn.setReadTimeout(60000);
			conn.setConnectTimeout(60000);
			conn.connect();

			OutputStream os = new BufferedOutputStream(conn.getOutputStream());

			ALLog.debug(TAG, method + " postParam=" + (params != null ? params.keySet() : null));

			// The body is URL-encoded text, so the platform default charset only ever sees ASCII.
			os.write(paramUrl.getBytes());
			os.flush();
		}

		String response = "";
		// An HTTP error status or a failed connection makes getInputStream throw. An error status
		// answers with the error stream; a failed connection has none and throws on.
		try {
			response = read(conn.getInputStream());
		} catch (IOException e) {
			// fall back to the error stream for error responses
			InputStream error = conn.getErrorStream();
			if (error == null)
				throw e;
			response = read(error);
		} finally {
			try {
				conn.disconnect();
			} catch (Exception e) {
			}
		}
		ALLog.debug(TAG, "####reseponse=" + response);
		return response;
	}

	/**
	 * Reads the whole stream line by line, dropping the line breaks, and
	 * closes it.
	 */
	private static String read(InputStream in) throws IOException {
		StringBuilder sb = new StringBuilder();
		BufferedReader r = new BufferedReader(new InputStreamReader(in), 1024);
		String line = r.readLine();
		while (line != null) {
			sb.append(line);
			line = r.readLine();
		}
		in.close();
		return sb.toString();
	}

	/**
	 * Throws JSONException when the response is not a JSON object, e.g. when openUrl returned an
	 * error message.
	 */
	public static JSONObject parseJson(String response) throws JSONException {
		return new JSONObject(response);
	}
}
