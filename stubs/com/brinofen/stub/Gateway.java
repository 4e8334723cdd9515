package com.brinofen.stub;

import com.brinofen.hctp.util.HiUtils;
import com.brinofen.ptc.atc.HiiposmUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Properties;
import java.util.Scanner;
import java.util.UUID;

/**
 * Stand-in for the payment gateway, on 127.0.0.1: at /ips/APITrans2 it takes the merchant client's orders,
 * on any other path the charge-apply requests. Usage: Gateway <port> <merchant key>
 */
public class Gateway {
	public static void main(String[] args) throws IOException {
		System.out.println("gateway on 127.0.0.1:" + start(Integer.parseInt(args[0]), args[1]).getAddress().getPort());
	}

	public static HttpServer start(int port, String key) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/ips/APITrans2", ex -> answer(ex, order(read(ex), key)));
		server.createContext("/", ex -> answer(ex, charge(read(ex), key)));
		server.start();
		return server;
	}

	/* form-encoded fields, then hmac=HMAC-MD5 of all before it; answers returnCode, errorMessage, sessionId */
	static String order(String form, String key) throws IOException {
		Properties order = new Properties();
		for (String field : form.split("&")) {
			String[] pair = field.split("=", 2);
			order.setProperty(URLDecoder.decode(pair[0], "UTF-8"), pair.length > 1 ? URLDecoder.decode(pair[1], "UTF-8") : "");
		}
		String code = check(form, order, key);
		Properties answer = new Properties();
		answer.setProperty("returnCode", code);
		answer.setProperty("errorMessage", code.equals("000000") ? "" : HiUtils.getMessage(code));
		answer.setProperty("sessionId", code.equals("000000") ? UUID.randomUUID().toString() : "");
		StringWriter text = new StringWriter();
		answer.store(text, null);
		return text.toString();
	}

	/* hmac=...&&k1=v1&&k2=v2..., hmac over v1v2...; answers returnCode, message, token and their hmac */
	static String charge(String request, String key) {
		String[] fields = request.split("&&");
		StringBuilder values = new StringBuilder();
		for (int i = 1; i < fields.length; i++)
			values.append(fields[i].substring(fields[i].indexOf('=') + 1));
		boolean good = fields[0].startsWith("hmac=") && new HiiposmUtil().MD5Verify(values.toString(), fields[0].substring(5), key);
		String code = good ? "000000" : "100001";
		String message = HiUtils.getMessage(code);
		String token = good ? UUID.randomUUID().toString() : "";
		return "returnCode=" + code + "&&message=" + message + "&&token=" + token + "&&hmac=" + new HiiposmUtil().MD5Sign(code + message + token, key);
	}

	static String check(String form, Properties order, String key) {
		int at = form.lastIndexOf("hmac=");
		if (at < 0 || !new HiiposmUtil().MD5Verify(form.substring(0, at), form.substring(at + 5), key))
			return "100001";
		if (order.getProperty("merchantId", "").isEmpty() || order.getProperty("orderId", "").isEmpty())
			return "100002";
		return positive(order.getProperty("amount")) ? "000000" : "100003";
	}

	static boolean positive(String amount) {
		try {
			return new BigDecimal(amount).signum() > 0;
		} catch (RuntimeException e) {
			return false;
		}
	}

	static String read(HttpExchange ex) {
		Scanner in = new Scanner(ex.getRequestBody(), "UTF-8").useDelimiter("\\A");
		return in.hasNext() ? in.next() : "";
	}

	static void answer(HttpExchange ex, String text) throws IOException {
		byte[] body = text.getBytes(StandardCharsets.UTF_8);
		ex.sendResponseHeaders(200, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
