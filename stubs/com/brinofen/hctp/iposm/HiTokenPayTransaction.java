package com.brinofen.hctp.iposm;

import com.brinofen.ptc.atc.HiiposmUtil;
import java.io.IOException;
import java.io.StringReader;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

/** Stand-in for the gateway client's order: submit posts the fields set, form-encoded, with their HMAC-MD5 (HiiposmUtil) as hmac. */
public class HiTokenPayTransaction {
	private final Map<String, String> fields = new TreeMap<>();
	private final String signKey;

	HiTokenPayTransaction(String signKey) { this.signKey = signKey; }

	public void setMerchantId(String v) { fields.put("merchantId", v); }
	public void setAllowNote(String v) { fields.put("allowNote", v); }
	public void setAmount(String v) { fields.put("amount", v); }
	public void setAuthorizeMode(String v) { fields.put("authorizeMode", v); }
	public void setBanks(String v) { fields.put("banks", v); }
	public void setCurrency(String v) { fields.put("currency", v); }
	public void setDeliverFlag(String v) { fields.put("deliverFlag", v); }
	public void setInvoiceFlag(String v) { fields.put("invoiceFlag", v); }
	public void setOrderDate(String v) { fields.put("orderDate", v); }
	public void setOrderId(String v) { fields.put("orderId", v); }
	public void setPageStyle(String v) { fields.put("pageStyle", v); }
	public void setPeriod(String v) { fields.put("period", v); }
	public void setPeriodUnit(String v) { fields.put("periodUnit", v); }
	public void setProductDesc(String v) { fields.put("productDesc", v); }
	public void setProductId(String v) { fields.put("productId", v); }
	public void setProductName(String v) { fields.put("productName", v); }
	public void setReserved(String v) { fields.put("reserved", v); }
	public void setUserToken(String v) { fields.put("userToken", v); }

	public HiTokenPayResponse submit(String url) throws IOException {
		StringBuilder form = new StringBuilder();
		for (Map.Entry<String, String> field : fields.entrySet())
			if (field.getValue() != null)
				form.append(field.getKey()).append('=').append(URLEncoder.encode(field.getValue(), "UTF-8")).append('&');
		HiiposmUtil util = new HiiposmUtil();
		form.append("hmac=" + util.MD5Sign(form.toString(), signKey));
		Properties answer = new Properties();
		answer.load(new StringReader(util.sendAndRecv(url, form.toString())));
		return new HiTokenPayResponse(answer);
	}
}
