/*
 * getALEncrypter loads or creates one shared AES key on its first call and caches the instance.
 * encrypt and decrypt then reuse that key, each building a new Cipher per call, and decrypt splits
 * off the IV that encrypt put in front.
 */
package com.ixnoria.util;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Base64;

import com.ixnoria.core.Ixnoria;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts stored rows with AES/CBC. Each text is Base64 of a random 16-byte IV followed by the
 * ciphertext. The key is made on first use and kept in the default preferences.
 */
public class ALEncrypter {
	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
	private static ALEncrypter instance = null;
	private final SecretKeySpec key;
	private final SecureRandom random = new SecureRandom();

	private ALEncrypter(byte[] keyBytes) {
		key = new SecretKeySpec(keyBytes, "AES");
	}

	public static synchronized ALEncrypter getALEncrypter() throws Exception {
		if (instance == null) {
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(Ixnoria.getInstance().getAppContext());
			String stored = prefs.getString("row_key", null);
			byte[] keyBytes;
			// A missing stored key means first use. A new 128-bit key is generated and committed
			// before the instance is built, so later runs decode the same key.
			if (stored == null) {
				KeyGenerator gen = KeyGenerator.getInstance("AES");
				gen.init(128);
				keyBytes = gen.generateKey().getEncoded();
				prefs.edit().putString("row_key", Base64.encodeToString(keyBytes, Base64.NO_WRAP)).commit();
			} else {
				keyBytes = Base64.decode(stored, Base64.NO_WRAP);
			}
			instance = new ALEncrypter(keyBytes);
		}
		return instance;
	}

	public String encrypt(String plain) throws Exception {
		// A fresh random IV on each call makes equal plaintexts give different outputs. It is
		// written ahead of the ciphertext so decrypt can recover it.
		byte[] iv = new byte[16];
		random.nextBytes(iv);
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
		byte[] body = cipher.doFinal(plain.getBytes("UTF-8"));
		byte[] out = new byte[iv.length + body.length];
		System.arraycopy(iv, 0, out, 0, iv.length);
		System.arraycopy(body, 0, out, iv.length, body.length);
		return Base64.encodeToString(out, Base64.NO_WRAP);
	}

	public String decrypt(String text) throws Exception {
		byte[] in = Base64.decode(text, Base64.NO_WRAP);
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		// The first 16 decoded bytes are the IV written by encrypt, and the rest is the
		// ciphertext.
		cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(in, 0, 16));
		return new String(cipher.doFinal(in, 16, in.length - 16), "UTF-8");
	}
}
