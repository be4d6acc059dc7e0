// Stand-in for the mapabc GPS upload library's result (library not available): the server's verdict on one batch.
package com.mapabc.gps.model;

public class ReportResult {
	private final boolean sucessful;
	private final String discription;

	public ReportResult(boolean sucessful, String discription) {
		this.sucessful = sucessful;
		this.discription = discription;
	}

	public boolean isSucessful() {
		return sucessful;
	}

	public String getDiscription() {
		return discription;
	}
}
