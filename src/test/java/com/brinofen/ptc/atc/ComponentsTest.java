/*
 * Runs the three components through the stub Host against one stub gateway on a free local port,
 * shared by the whole class. Each test loads a samples input and expects 0 for it, then changes
 * one input at a time and expects -1 or an exception. The body field is replaced on each run, so
 * the assertions read the output of the latest call.
 */
package com.brinofen.ptc.atc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import com.brinofen.exception.HiException;
import com.brinofen.message.HiETF;
import com.brinofen.message.HiMessage;
import com.brinofen.stub.Gateway;
import com.brinofen.stub.Host;
import com.sun.net.httpserver.HttpServer;
import java.io.FileReader;
import java.io.Reader;
import java.math.BigInteger;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Properties;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class ComponentsTest {
	private static final String KEY = "merchant-test-key"; // as in merchantprofile.xml and the samples
	private static HttpServer gateway;
	private HiETF body;

	@BeforeClass
	public static void startGateway() throws Exception { gateway = Gateway.start(0, KEY); }

	@AfterClass
	public static void stopGateway() { gateway.stop(0); }

	@Test
	public void notifyPassesOnlyWithItsHmac() throws Exception {
		Properties in = sample("notify");
		StringBuilder data = new StringBuilder();
		// The HMAC covers these field values joined in this order with no separator, and an absent
		// field appends the text null.
		for (String field : "MERC_ID ORD_NO MERC_ORD_NO MSG_CD MSG_DAT SIGN_TYP BUS_TYP VER_NO ORD_AMT SPL_CAP_CORG DLV_ADDR INV_TIT MBL_NO PE_ORD_NO USR_PAY_DTTM RSV_FLD PAY_RSL AMT_ITEM".split(" "))
			data.append(in.getProperty("INP_DAT." + field));
		Mac mac = Mac.getInstance("HmacMD5");
		mac.init(new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "HmacMD5"));
		// Checks the sample's own HMAC first, so the later failures come from the changed input.
		assertEquals(String.format("%032x", new BigInteger(1, mac.doFinal(data.toString().getBytes(StandardCharsets.UTF_8)))), in.getProperty("INP_DAT.HMAC"));
		assertEquals(0, run("GetNotifyMessage", in));
		in.setProperty("INP_DAT.ORD_AMT", "31.00");
		assertEquals(-1, run("GetNotifyMessage", in));
		in.remove("INP_DAT.KEY");
		assertEquals(-1, run("GetNotifyMessage", in));
		assertEquals(-1, run("GetNotifyMessage", new Properties()));
	}

	@Test
	public void mobileChargeWritesTheGatewaysAnswer() throws Exception {
		Properties in = sample("mobile");
		// Host.execute puts a dotted key into body node INP_DAT, so the port reaches the component
		// through the body.
		in.setProperty("INP_DAT.PORT", String.valueOf(gateway.getAddress().getPort()));
		assertEquals(0, run("MobileCharge", in));
		assertEquals("000000", body.getChildNode("OUT_DAT").getChildValue("MSG_CD"));
		assertFalse(body.getChildNode("OUT_DAT").getChildValue("SESS_ID").isEmpty());
		in.setProperty("INP_DAT.ORD_AMT", "abc");
		// The test expects 0, with the gateway's refusal code 100003 in OUT_DAT, rather than a
		// failure.
		assertEquals(0, run("MobileCharge", in));
		assertEquals("100003", body.getChildNode("OUT_DAT").getChildValue("MSG_CD"));
		// The socket closes when the try ends, which leaves the port with no listener.
		try (ServerSocket closed = new ServerSocket(0)) {
			in.setProperty("INP_DAT.PORT", String.valueOf(closed.getLocalPort()));
		}
		assertEquals(-1, run("MobileCharge", in)); // nothing listens there
		in.remove("INP_DAT.CCY");
		assertEquals(-1, run("MobileCharge", in));
	}

	@Test
	public void chargeApplyChecksTheSignedAnswer() throws Exception {
		Properties in = sample("charge");
		// A key with no dot becomes an argument rather than a body field.
		in.setProperty("url", "http://127.0.0.1:" + gateway.getAddress().getPort() + "/charge/apply");
		assertEquals(0, run("PayTelephoneChargeApply", in));
		assertEquals("000000", body.getChildValue("MSG_CD"));
		assertFalse(body.getChildValue("TOKEN").isEmpty());
		in.setProperty("signKey", "another-key");
		assertEquals(-1, run("PayTelephoneChargeApply", in));
		in.remove("url");
		// Host.execute unwraps the component's exception from the reflective call, so the
		// HiException reaches assertThrows.
		assertThrows(HiException.class, () -> run("PayTelephoneChargeApply", in));
	}

	private static Properties sample(String name) throws Exception {
		Properties in = new Properties();
		// The path is relative to the working directory, and FileReader uses the default charset,
		// not UTF-8 as Host.main does.
		try (Reader reader = new FileReader("samples/" + name + ".properties")) {
			in.load(reader);
		}
		return in;
	}

	private int run(String component, Properties in) throws Exception {
		HiMessage msg = new HiMessage("test");
		body = msg.getETFBody();
		return Host.execute(component, in, msg);
	}
}
