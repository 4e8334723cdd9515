package com.brinofen.hctp.util;

/** Stand-in for the maker's string helper. */
public class StringUtil {
	public static boolean isNull(String s) { return s == null || s.trim().isEmpty(); }
}
