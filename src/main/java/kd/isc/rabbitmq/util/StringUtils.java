/*
 * String helpers used across the library: emptiness and null checks, and reading a whole stream
 * into a string in a given encoding.
 */
package kd.isc.rabbitmq.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StringUtils {

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static boolean isNotEmpty(String str) {
		return !isEmpty(str);
	}

	public static boolean isNullObj(Object obj) {
		return obj == null;
	}

	/**
	 * Reads the stream to its end and decodes it; the caller closes the stream.
	 */
	public static String fromInputStream(InputStream in, String encoding) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		return new String(out.toByteArray(), encoding);
	}

}
