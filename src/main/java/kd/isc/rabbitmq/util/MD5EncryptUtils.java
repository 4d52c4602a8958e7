/*
 * MD5 digests for queue names: the 16-character form is the middle 16 of the 32 lowercase hex
 * characters of the digest.
 */
package kd.isc.rabbitmq.util;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.log4j.Logger;

public class MD5EncryptUtils {

	private static Logger log = Logger.getLogger(MD5EncryptUtils.class.getName());

	public static String encryptBy16BitMD5(String source) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(source.getBytes(Charset.forName("UTF-8")));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.substring(8, 24);
		} catch (NoSuchAlgorithmException e) {
			log.error(new StringBuilder("MD5 encrypt failed.").append(e.getMessage()).toString());
			throw new RuntimeException("MD5 encrypt failed.", e);
		}
	}

}
