package evsalor.zone.beta;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts one protocol message into one line: AES-GCM under the SHA-256 of the key text, a fresh
 * IV in front of the sealed text, all of it in Base64 with no line breaks.
 */
public class CryptoHandlerEx {

	private static final int IV_LENGTH = 12;
	private static final int TAG_BITS = 128;

	private SecretKeySpec makeKey(String key) throws NoSuchAlgorithmException, UnsupportedEncodingException {
		return new SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(key.getBytes("UTF-8")), "AES");
	}

	public String encrypt(String text, String key) throws InvalidKeyException, UnsupportedEncodingException,
			NoSuchAlgorithmException, NoSuchPaddingException, InvalidAlgorithmParameterException,
			IllegalBlockSizeException, BadPaddingException {
		byte[] iv = new byte[IV_LENGTH];
		new SecureRandom().nextBytes(iv);
		Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
		cipher.init(Cipher.ENCRYPT_MODE, makeKey(key), new GCMParameterSpec(TAG_BITS, iv));
		byte[] sealed = cipher.doFinal(text.getBytes("UTF-8"));

		byte[] line = new byte[IV_LENGTH + sealed.length];
		System.arraycopy(iv, 0, line, 0, IV_LENGTH);
		System.arraycopy(sealed, 0, line, IV_LENGTH, sealed.length);
		return Base64.getEncoder().encodeToString(line);
	}

	/**
	 * A wrong key or altered text fails the GCM tag check; text that is not Base64 or too short to
	 * hold an IV is refused as well.
	 */
	public String decrypt(String text, String key) throws GeneralSecurityException, IOException {
		byte[] line;
		try {
			line = Base64.getDecoder().decode(text.trim());
		} catch (IllegalArgumentException e) {
			throw new IOException("Not a Base64 line", e);
		}
		if (line.length < IV_LENGTH) {
			throw new IllegalBlockSizeException("Too short for an IV");
		}
		Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
		cipher.init(Cipher.DECRYPT_MODE, makeKey(key), new GCMParameterSpec(TAG_BITS, line, 0, IV_LENGTH));
		return new String(cipher.doFinal(line, IV_LENGTH, line.length - IV_LENGTH), "UTF-8");
	}
}
