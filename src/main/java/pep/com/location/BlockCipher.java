package pep.com.location;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 16-byte block cipher for the location packet: AES in ECB mode without padding, with the fixed
 * all-zero key the location server shares. Inputs must be a multiple of 16 bytes long.
 */
final class BlockCipher {
	private static final byte[] KEY = new byte[16];

	private final Cipher cipher;

	BlockCipher() {
		try {
			cipher = Cipher.getInstance("AES/ECB/NoPadding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"));
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	final void encrypt(byte[] in, byte[] out) {
		try {
			cipher.doFinal(in, 0, in.length, out, 0);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}
}
