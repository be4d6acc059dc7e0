/*
 * Apache HttpClient SSL socket factory that passes no KeyStore of its own, leaving trust setup to
 * the parent constructor.
 */
package com.autonavi.aps.amapapi;

import java.security.KeyStore;

import org.apache.http.conn.ssl.SSLSocketFactory;

/** 使用系统信任证书的https套接字工厂 */
public class SslSocketFactory extends SSLSocketFactory {
	public SslSocketFactory() throws Exception {
		super((KeyStore) null);
	}
}
