package com.brinofen.hilog4j;

import com.brinofen.message.HiMessage;

/** Stand-in for the host's log factory. */
public class HiLog {
	public static Logger getLogger(HiMessage msg) { return new Logger(); }
}
