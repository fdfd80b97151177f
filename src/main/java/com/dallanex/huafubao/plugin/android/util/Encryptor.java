package com.dallanex.huafubao.plugin.android.util;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 与服务器通讯数据的加解密（AES，密钥为类中的字符串）
 */
public class Encryptor {
	private static final String KEY = "HuafubaoPlugin13";
	private SecretKeySpec key;

	public Encryptor() throws UnsupportedEncodingException {
		key = new SecretKeySpec(KEY.getBytes("UTF-8"), "AES");
	}

	public byte[] encrypt(byte[] data) throws GeneralSecurityException {
		return doFinal(Cipher.ENCRYPT_MODE, data);
	}

	public byte[] decrypt(byte[] data) throws GeneralSecurityException {
		return doFinal(Cipher.DECRYPT_MODE, data);
	}

	private byte[] doFinal(int mode, byte[] data) throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(mode, key);
		return cipher.doFinal(data);
	}
}
