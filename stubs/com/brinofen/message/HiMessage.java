package com.brinofen.message;

/** Stand-in for the host's message: a request id and a body. */
public class HiMessage {
	private final HiETF body = new HiETF();
	private final String requestId;

	public HiMessage(String requestId) { this.requestId = requestId; }

	public HiETF getETFBody() { return body; }

	public String getRequestId() { return requestId; }
}
