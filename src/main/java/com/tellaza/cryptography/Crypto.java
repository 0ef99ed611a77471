/*
 * Encrypts and decrypts strings with AES under a fixed built-in key and carries the ciphertext as
 * Base64 text. Both methods share one lazily created static Cipher and Key. The cipher is
 * re-initialised in the needed mode before every doFinal, so one call's mode never carries into
 * the next. Cipher.getInstance with only "AES" uses the provider's default mode and padding.
 */
package com.tellaza.cryptography;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.util.Optional;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class Crypto {

	private static final Logger		logger		= LogManager.getLogger(Crypto.class);
	private static final byte[]		SECRETKEY	= "PLACEHOLDER_KEY_".getBytes();
	// Rijndael with its 128-bit block is AES, the name under which Java 17 serves the cipher
	private static final String		CRYPTOALGO	= "AES";
	private static Cipher			cipher		= null;
	private static Key				skeyspec	= null;

	/**
	 * If encryption fails, the warning is logged and the Base64 of a zero-length byte array is
	 * returned instead of ciphertext.
	 */
	public static String encrypt(final String pass) {
		// getBytes here and new String in decrypt use the platform default charset, so both sides
		// need the same default for text to round-trip.
		final byte[] bytePass = pass.getBytes();
		byte[] encryptedPass = "".getBytes();
		try {
			getCipher().init(Cipher.ENCRYPT_MODE, getKey());
			encryptedPass = getCipher().doFinal(bytePass);
		} catch (InvalidKeyException | BadPaddingException | IllegalBlockSizeException e) {
			logger.warn(e.getMessage());
		}
		return new String(new Base64().encode(encryptedPass));
	}

	/**
	 * Decoding reverses encrypt: Base64 text to bytes, then decryption with the same shared key.
	 */
	public static String decrypt(final String pass) {
		final byte[] encryptedPass = new Base64().decode(pass);
		byte[] decryptedPass = null;
		try {
			// Init and doFinal are in separate try blocks. If init fails, doFinal still runs on
			// the cipher in whatever mode it was last initialised.
			getCipher().init(Cipher.DECRYPT_MODE, getKey());
		} catch (InvalidKeyException e) {
			logger.warn(e.getMessage());
		}
		try {
			decryptedPass = getCipher().doFinal(encryptedPass);
		} catch (IllegalBlockSizeException | BadPaddingException e) {
			logger.warn(e.getMessage());
		}
		// If doFinal failed, decryptedPass is still null, and new String(null) throws
		// NullPointerException.
		return new String(decryptedPass);
	}

	/**
	 * The cipher is created on first use and cached. If the algorithm lookup fails, the stack
	 * trace is printed and null is returned, and creation is tried again on the next call.
	 */
	private static Cipher getCipher() {
		return Optional.ofNullable(cipher).orElseGet(() -> {
			try {
				return cipher = Cipher.getInstance(CRYPTOALGO);
			} catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
				e.printStackTrace();
			}
			return cipher;
		});
	}

	/**
	 * The key is built once from the fixed bytes and reused by every later call.
	 */
	private static Key getKey() {
		return Optional.ofNullable(skeyspec).orElseGet(() -> {
			return skeyspec = new SecretKeySpec(SECRETKEY, CRYPTOALGO);
		});
	}
}
