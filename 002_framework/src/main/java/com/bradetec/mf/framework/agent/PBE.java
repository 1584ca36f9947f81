package com.bradetec.mf.framework.agent;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Password-based encryption of stored data. The result holds a random salt and nonce, then the
 * AES-GCM cipher text of the data under a key derived from the password, so a wrong password
 * fails to decrypt rather than giving other bytes.
 */
public final class PBE {
	private static final int SALT_LENGTH = 16;
	private static final int NONCE_LENGTH = 12;
	private static final int ITERATIONS = 10000;

	private PBE() {
	}

	public static byte[] encrypt(byte[] data, String password) throws GeneralSecurityException {
		byte[] salt = new byte[SALT_LENGTH];
		byte[] nonce = new byte[NONCE_LENGTH];
		SecureRandom random = new SecureRandom();
		random.nextBytes(salt);
		random.nextBytes(nonce);

		Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
		cipher.init(Cipher.ENCRYPT_MODE, key(password, salt), new GCMParameterSpec(128, nonce));
		byte[] cipherText = cipher.doFinal(data);

		byte[] result = new byte[SALT_LENGTH + NONCE_LENGTH + cipherText.length];
		System.arraycopy(salt, 0, result, 0, SALT_LENGTH);
		System.arraycopy(nonce, 0, result, SALT_LENGTH, NONCE_LENGTH);
		System.arraycopy(cipherText, 0, result, SALT_LENGTH + NONCE_LENGTH, cipherText.length);
		return result;
	}

	/**
	 * Throws GeneralSecurityException when the password is wrong or the data was altered.
	 */
	public static byte[] decrypt(byte[] data, String password) throws GeneralSecurityException {
		if (data.length < SALT_LENGTH + NONCE_LENGTH) {
			throw new GeneralSecurityException("The encrypted data is too short.");
		}
		byte[] salt = Arrays.copyOfRange(data, 0, SALT_LENGTH);
		byte[] nonce = Arrays.copyOfRange(data, SALT_LENGTH, SALT_LENGTH + NONCE_LENGTH);

		Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
		cipher.init(Cipher.DECRYPT_MODE, key(password, salt), new GCMParameterSpec(128, nonce));
		return cipher.doFinal(data, SALT_LENGTH + NONCE_LENGTH, data.length - SALT_LENGTH - NONCE_LENGTH);
	}

	private static SecretKey key(String password, byte[] salt) throws GeneralSecurityException {
		PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt, ITERATIONS, 128);
		byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded();
		return new SecretKeySpec(key, "AES");
	}
}
