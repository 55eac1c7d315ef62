/*
 * Keeps the key string given at construction and turns each string passed to encrypt into hex
 * ciphertext, building a new key factory and cipher on every call.
 */
package com.zaldario.reading.utils;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES/ECB/PKCS5Padding with the key's UTF-8 bytes; encrypt gives uppercase hex.
 */
public class DES {
	private String key;

	public DES(String key) {
		this.key = key;
	}

	public String encrypt(String data) throws Exception {
		SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		// DESKeySpec reads only the first 8 key bytes and throws if the key's UTF-8 form is
		// shorter than 8 bytes.
		cipher.init(Cipher.ENCRYPT_MODE,
				factory.generateSecret(new DESKeySpec(key.getBytes("UTF-8"))));
		StringBuilder sb = new StringBuilder();
		for (byte b : cipher.doFinal(data.getBytes("UTF-8"))) {
			// OR-ing 0x100 forces three hex digits, so substring(1) keeps a zero-padded pair: byte
			// 0x0A gives "10a", then "0a".
			sb.append(Integer.toHexString((b & 0xff) | 0x100).substring(1));
		}
		return sb.toString().toUpperCase();
	}
}
