package com.brinofen.hctp.iposm;

import java.util.Properties;

/** Stand-in for the gateway client's answer to an order. */
public class HiTokenPayResponse {
	private final Properties answer;

	HiTokenPayResponse(Properties answer) { this.answer = answer; }

	public String getReturnCode() { return answer.getProperty("returnCode"); }

	public String getErrorMessage() { return answer.getProperty("errorMessage"); }

	public String getSessionId() { return answer.getProperty("sessionId"); }
}
