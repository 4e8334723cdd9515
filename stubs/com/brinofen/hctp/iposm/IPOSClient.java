package com.brinofen.hctp.iposm;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/** Stand-in for the gateway's merchant client: init reads the merchant's sign key from the profile. */
public class IPOSClient {
	private String signKey;

	public void init(File profile) throws IOException {
		Properties p = new Properties();
		try (InputStream in = new FileInputStream(profile)) {
			p.loadFromXML(in);
		}
		signKey = p.getProperty("signKey");
	}

	public HiTokenPayTransaction getTokenPayTransaction() { return new HiTokenPayTransaction(signKey); }
}
