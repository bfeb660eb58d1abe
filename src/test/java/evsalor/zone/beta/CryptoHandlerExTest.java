/*
 * Round-trips messages through CryptoHandlerEx, then checks that each kind of bad input to decrypt
 * ends in a GeneralSecurityException or an IOException instead of text.
 */
package evsalor.zone.beta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.security.GeneralSecurityException;

import org.junit.Test;

public class CryptoHandlerExTest {

	private final CryptoHandlerEx crypto = new CryptoHandlerEx();

	@Test
	public void encryptsOneLineThatDecryptsBack() throws Exception {
		String message = "{'code': 'auth', 'account':'pilot@example.com'}";
		String line = crypto.encrypt(message, "CRYPTO_KEY_PLACEHOLDER");
		assertFalse(line.contains("\n") || line.contains("\r") || line.contains(message));
		assertEquals(message, crypto.decrypt(line, "CRYPTO_KEY_PLACEHOLDER"));
	}

	@Test
	public void refusesWrongKeyAlteredAndBrokenText() throws Exception {
		String line = crypto.encrypt("{'code': 'ping'}", "CRYPTO_KEY_PLACEHOLDER");
		// Index 20 lies past the first 16 Base64 characters, which hold the 12-byte IV, so one
		// sealed byte changes and the GCM tag check must fail.
		String altered = line.substring(0, 20) + (line.charAt(20) == 'A' ? 'B' : 'A') + line.substring(21);
		// "AAAA" decodes to 3 bytes, fewer than the 12 an IV needs; the spaces and "!" in the
		// third case make Base64 decoding fail.
		for (String[] wrong : new String[][] { { line, "another key" }, { altered, "CRYPTO_KEY_PLACEHOLDER" },
				{ "not base64 at all!", "CRYPTO_KEY_PLACEHOLDER" }, { "AAAA", "CRYPTO_KEY_PLACEHOLDER" } }) {
			try {
				crypto.decrypt(wrong[0], wrong[1]);
				fail("decrypted " + wrong[0] + " with " + wrong[1]);
			} catch (GeneralSecurityException | IOException expected) {
			}
		}
	}
}
