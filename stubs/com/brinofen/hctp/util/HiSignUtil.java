package com.brinofen.hctp.util;

/** Stand-in for the maker's signature checker type. */
public interface HiSignUtil {
	boolean verify(String data, String sign);
}
