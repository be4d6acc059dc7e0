// Stand-in for the mapabc GPS upload client (library not available): POSTs the batch as a JSON array to the upload server.
package com.mapabc.gps.service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.autonavi.smartcd.utils.Const;
import com.mapabc.gps.model.ReportResult;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

public class GpsUploadServiceImp implements GpsUploadService {
	/** Upload address; the smartcd.server setting replaces its host (Const.url). */
	static final String UPLOAD_URL = Const.URL_SERVE_BASE + "smartcd/upload";

	@Override
	public ReportResult batchUpload(List<Map<String, String>> records) throws Exception {
		byte[] body = JSON.toJSONString(records, SerializerFeature.WriteMapNullValue).getBytes(StandardCharsets.UTF_8);
		HttpURLConnection con = (HttpURLConnection) new URL(Const.url(UPLOAD_URL)).openConnection();
		try {
			con.setConnectTimeout(10000);
			con.setReadTimeout(30000);
			con.setRequestMethod("POST");
			con.setDoOutput(true);
			con.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			con.setFixedLengthStreamingMode(body.length);
			try (OutputStream out = con.getOutputStream()) {
				out.write(body);
			}
			int status = con.getResponseCode();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			try (InputStream in = status < 400 ? con.getInputStream() : con.getErrorStream()) {
				byte[] buf = new byte[4096];
				for (int n; in != null && (n = in.read(buf)) != -1;) {
					reply.write(buf, 0, n);
				}
			}
			JSONObject answer = JSON.parseObject(reply.toString("UTF-8"));
			if (answer == null) {
				return new ReportResult(false, "HTTP " + status);
			}
			return new ReportResult(answer.getBooleanValue("success"), answer.getString("description"));
		} finally {
			con.disconnect();
		}
	}
}
