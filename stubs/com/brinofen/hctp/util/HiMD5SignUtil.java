package com.brinofen.hctp.util;

import com.brinofen.ptc.atc.HiiposmUtil;

/** Stand-in for the maker's HMAC-MD5 signature checker, on the project's own HMAC-MD5 (HiiposmUtil). */
public class HiMD5SignUtil implements HiSignUtil {
	private final String key;

	public HiMD5SignUtil(String key) { this.key = key; }

	public boolean verify(String data, String sign) { return new HiiposmUtil().MD5Verify(data, sign, key); }
}
