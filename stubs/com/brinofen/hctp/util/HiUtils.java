package com.brinofen.hctp.util;

/** Stand-in for the maker's helper that gives the text of a gateway return code. */
public class HiUtils {
	public static String getMessage(String code) {
		if (code == null) return "no return code";
		switch (code) {
		case "000000": return "success";
		case "100001": return "bad signature";
		case "100002": return "missing field";
		case "100003": return "bad amount";
		default: return "unknown return code";
		}
	}
}
