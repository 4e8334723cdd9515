/*
 * Signs and checks text with HMAC-MD5 as lowercase hex, posts text over HTTP and returns the whole
 * answer, and picks one field out of a name=value&&name=value text; no state is kept between
 * calls.
 */
package com.brinofen.ptc.atc;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Scanner;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class HiiposmUtil {
	/* HMAC-MD5 of data (UTF-8) with key, lowercase hex */
	public String MD5Sign(String data, String key) {
		try {
			Mac mac = Mac.getInstance("HmacMD5");
			mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacMD5"));
			// Signum 1 reads the digest as an unsigned number, and %032x puts back any leading
			// zeros, so the result always has 32 digits.
			return String.format("%032x", new BigInteger(1, mac.doFinal(data.getBytes(StandardCharsets.UTF_8))));
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	public boolean MD5Verify(String data, String hmac, String key) {
		// The compare is exact and case-sensitive, and a null hmac gives false.
		return MD5Sign(data, key).equals(hmac);
	}

	/* POST text (UTF-8) to url, the answer's body back */
	public String sendAndRecv(String url, String text) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setDoOutput(true);
		try (OutputStream out = conn.getOutputStream()) {
			out.write(text.getBytes(StandardCharsets.UTF_8));
		}
		try (Scanner in = new Scanner(conn.getInputStream(), "UTF-8")) {
			// The \\A delimiter makes the whole body one token, and an empty body gives "".
			return in.useDelimiter("\\A").hasNext() ? in.next() : "";
		}
	}

	/* value of name in a name=value&&name=value text, null where absent */
	public String getValue(String text, String name) {
		for (String field : text.split("&&")) {
			// Only the first match counts, and the = in the prefix stops name a from matching the
			// field ab=2.
			if (field.startsWith(name + "="))
				return field.substring(name.length() + 1);
		}
		return null;
	}
}
