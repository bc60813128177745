/*
 * A new Cipher is made for each call, so calls on a shared instance carry no state between them;
 * the key is the UTF-8 bytes of the given string.
 */
package com.wellebex.message.utils;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Blowfish (ECB, PKCS5 padding) keyed with the app secret; it protects the user record of the
 * login, register and update messages.
 */
public class HSBlowfish {
	private final SecretKeySpec mKey;

	public HSBlowfish(String key) {
		mKey = new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "Blowfish");
	}

	public byte[] encode(byte[] data) throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance("Blowfish/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, mKey);
		// Padding rounds the output up to the next multiple of 8 bytes, so 13 bytes become 16 and
		// 16 become 24.
		return cipher.doFinal(data);
	}

	public byte[] decode(byte[] data) throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance("Blowfish/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, mKey);
		// Input that is not whole 8-byte blocks or has bad padding throws.
		return cipher.doFinal(data);
	}
}
