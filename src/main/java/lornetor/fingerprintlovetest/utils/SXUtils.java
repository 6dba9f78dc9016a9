package lornetor.fingerprintlovetest.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The name hash that both the local and the Facebook test score from.
 */
public class SXUtils {

	public static String md5(String s) {
		try {
			// Create MD5 Hash
			MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
			// getBytes() uses the platform default charset, so names outside ASCII can hash
			// differently on devices with another default.
			digest.update(s.getBytes());
			byte messageDigest[] = digest.digest();

			// Create Hex String
			StringBuffer hexString = new StringBuffer();
			for (int i = 0; i < messageDigest.length; i++) {
				// Bytes are not zero-padded, so a byte below 0x10 adds one hex digit instead of
				// two. The string is 16 to 32 characters long, and the character sums depend on
				// this exact form.
				hexString.append(Integer.toHexString(0xFF & messageDigest[i]));
			}

			return hexString.toString();

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		// Without MD5 the unhashed name comes back, and the sums are then taken over the name's
		// own characters.
		return s;
	}
}
