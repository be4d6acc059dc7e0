// Stand-in for the mapabc GPS upload library's service interface (library not available).
package com.mapabc.gps.service;

import com.mapabc.gps.model.ReportResult;

import java.util.List;
import java.util.Map;

public interface GpsUploadService {
	/** Sends one batch of trace records and returns the server's answer. */
	ReportResult batchUpload(List<Map<String, String>> records) throws Exception;
}
