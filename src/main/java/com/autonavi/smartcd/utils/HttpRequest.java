/*
 * Performs one HTTP exchange on its own thread for a TrafficRadar instance and reports back
 * through it. run() chooses GET when the type is 1 and POST for any other value. Each path hands
 * the whole response body to receiveNetData under the connection id and then sets that id's
 * request state to 1. Any exception sets the state to 2 instead. Starting the thread keeps the
 * network work off the caller's thread.
 */
package com.autonavi.smartcd.utils;

import com.autonavi.trafficradar.TrafficRadar;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.util.ByteArrayBuffer;

public class HttpRequest extends Thread {

	/**
	 * Identifies this request in every callback to mTrafficRadar.
	 */
	private int mConnectId;
	private int mType;
	private String mUrl;
	private String mHead;
	private byte[] mData;
	/**
	 * The number of leading bytes of mData to send; 0 makes the POST send no body.
	 */
	private int mDataLength;
	private TrafficRadar mTrafficRadar;

	public HttpRequest(TrafficRadar trafficRadar, int connectId, int type,
			String url, String head, byte[] data, int dataLength) {
		mTrafficRadar = trafficRadar;
		mConnectId = connectId;
		mType = type;
		mUrl = url;
		mHead = head;
		mData = data;
		mDataLength = dataLength;
	}

	public void run() {
		LogUtils.i("URL=" + mUrl + "; TYPE=" + mType + "; ConnectId=" + mConnectId + "; HEAD=" + mHead);
		if (mType == 1) {
			// GET
			httpGet();
		} else {
			// POST
			httpPost();
		}
	}

	private void httpGet() {
		HttpURLConnection myConn = null;
		try {
			URL myUrl = new URL(mUrl);
			myConn = (HttpURLConnection) myUrl.openConnection();
			myConn.setRequestMethod("GET");
			myConn.setDoOutput(true);
			myConn.setDoInput(true);
			myConn.setUseCaches(false);
			// Only connecting is bounded, at 8 seconds; no read timeout is set here.
			myConn.setConnectTimeout(8000);
			InputStream in = myConn.getInputStream();
			BufferedInputStream bis = new BufferedInputStream(in);
			// available() only sizes the first allocation, and the buffer grows as bytes are
			// appended one at a time.
			ByteArrayBuffer baf = new ByteArrayBuffer(bis.available());
			int getdata = -1;
			while ((getdata = bis.read()) != -1) {
				baf.append((byte) getdata);
			}
			// buffer() is the backing array and can be longer than the data, so length() is passed
			// with it. An exception thrown by this callback also leads to state 2.
			mTrafficRadar.receiveNetData(mConnectId, baf.buffer(), baf.length());
			LogUtils.i("receiveNetData OK");
			mTrafficRadar.setNetRequestState(mConnectId, 1);
			LogUtils.i("setNetRequestState OK");
		} catch (Exception e) {
			e.printStackTrace();
			mTrafficRadar.setNetRequestState(mConnectId, 2);
		} finally {
			// The connection is disconnected whether the exchange succeeded or failed.
			if (myConn != null) {
				myConn.disconnect();
			}
		}
	}

	private void httpPost() {
		try {
			URL myUrl = new URL(mUrl);
			HttpURLConnection myConn = (HttpURLConnection) myUrl.openConnection();
			myConn.setRequestMethod("POST");
			myConn.setDoOutput(true);
			myConn.setDoInput(true);
			myConn.setUseCaches(false);
			if(mDataLength == 0) {
				myConn.setRequestProperty("nContent-Length", "0");
				myConn.setConnectTimeout(8000);
				InputStream in = myConn.getInputStream();
				BufferedInputStream bis = new BufferedInputStream(in);
				ByteArrayBuffer baf = new ByteArrayBuffer(bis.available());
				int getdata = -1;
				while ((getdata = bis.read()) != -1) {
					baf.append((byte) getdata);
				}
				mTrafficRadar.receiveNetData(mConnectId, baf.buffer(), baf.length());
			} else {
				String dataText="",byteText="";
				// Logs the payload as signed decimal byte values, each followed by a space; bytes
				// 10 and -1 become "10 -1 ".
				for(int i=0;i<mDataLength;i++){
					byteText=mData[i]+" ";
					dataText=dataText+byteText;
				}
				LogUtils.i(dataText);
				myConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				myConn.connect();
				OutputStream os = myConn.getOutputStream();
				DataOutputStream dos = new DataOutputStream(os);
				// Sends exactly mDataLength bytes from the start of mData. Closing the stream ends
				// the body before the response is read.
				dos.write(mData, 0, mDataLength);
				dos.flush();  
				dos.close(); 
				ByteArrayOutputStream bos = new ByteArrayOutputStream();  
				InputStream response = myConn.getInputStream();
				myConn.getResponseCode();
				byte[] buffer = new byte[1024];  
				int count = 0;  
				while ((count = response.read(buffer)) > -1) {  
					bos.write(buffer, 0, count);  
				}  
				// The response is read in 1024-byte chunks until end of stream and passed on with
				// its exact size.
				mTrafficRadar.receiveNetData(mConnectId, bos.toByteArray(), bos.size());
			}
			LogUtils.i("receiveNetData OK");
			// This runs only after receiveNetData has returned, so state 1 means the data was
			// delivered.
			mTrafficRadar.setNetRequestState(mConnectId, 1);
			LogUtils.i("setNetRequestState OK");
		} catch (Exception e) {
			e.printStackTrace();
			mTrafficRadar.setNetRequestState(mConnectId, 2);
		}
	}
}
