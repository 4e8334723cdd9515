package com.brinofen.message;

/** Stand-in for the host's transaction context: it holds the current message. */
public class HiMessageContext {
	private final HiMessage msg;

	public HiMessageContext(HiMessage msg) { this.msg = msg; }

	public HiMessage getCurrentMsg() { return msg; }
}
