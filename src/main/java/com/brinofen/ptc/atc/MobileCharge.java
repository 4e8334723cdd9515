/*
 * Submits a token payment order to a remote payment service and copies the service's return code
 * and session id into OUT_DAT. Every INP_DAT field read here except USR_ID must be present, and
 * HOST and PORT give the service address. An IPOSClient is initialised from a merchant profile
 * file, and a HiTokenPayTransaction is filled from the inputs plus fixed flags; the result of its
 * submit decides the outcome. It returns -1 on missing input, a null response, a null return code,
 * any exception or a failed OUT_DAT lookup. It returns 0 otherwise, including when the service
 * reports a non-success code.
 */
package com.brinofen.ptc.atc;

import com.brinofen.atc.common.HiATCUtils;
import com.brinofen.exception.HiException;
import com.brinofen.hctp.iposm.HiTokenPayResponse;
import com.brinofen.hctp.iposm.HiTokenPayTransaction;
import com.brinofen.hctp.iposm.IPOSClient;
import com.brinofen.hctp.util.HiUtils;
import com.brinofen.hilib.HiATLParam;
import com.brinofen.hilog4j.HiLog;
import com.brinofen.hilog4j.Logger;
import com.brinofen.message.HiETF;
import com.brinofen.message.HiMessage;
import com.brinofen.message.HiMessageContext;

import java.io.File;

public class MobileCharge {
	public static int execute(HiATLParam argsMap, HiMessageContext ctx) throws HiException{
		
		 HiMessage msg = ctx.getCurrentMsg();
		 Logger log = HiLog.getLogger(msg);
		 HiETF root = msg.getETFBody();
		 
		 /* 参数校验  */
		 HiETF mblChgInfo = root.getChildNode("INP_DAT");
		 
	        if(mblChgInfo == null) {
			    HiATCUtils.addMsg(ctx,"INPUT_DATA IS NULL");
			    log.error("INPUT_DATA IS NULL");
			    return -1;
		    }
	       String amount = mblChgInfo.getChildValue("ORD_AMT");           //	订单金额	是	
	       if(amount == null) {
	    	   log.error("ORD_AMT IS NULL");
			    return -1;
	       }
	       String currency = mblChgInfo.getChildValue("CCY");             //   币种	是	
	       if(currency == null) {
	    	   log.error("CCY IS NULL");
			    return -1;
	       }
	       String merchantId = mblChgInfo.getChildValue("MERC_ID");   		//	商户号	是	
	       if(merchantId == null) {
	    	   log.error("MERC_ID IS NULL");
			    return -1;
	       }
	       String orderDate = mblChgInfo.getChildValue("ORD_DT");         //	商户订单日期	是	
	       if(orderDate == null) {
	    	   log.error("ORD_DT IS NULL");
			    return -1;
	       }
	       String orderId = mblChgInfo.getChildValue("MERC_ORD_NO");          //	商户订单号	是	
	       if(orderId == null) {
	    	   log.error("MERC_ORD_NO IS NULL");
			    return -1;
	       }
	       String period = mblChgInfo.getChildValue("VLD_NUM");                 //	订单有效期	是	
	       if(period == null) {
	    	   log.error("VLD_NUM IS NULL");
			    return -1;
	       }
	       String periodUnit = mblChgInfo.getChildValue("VLD_UNIT");         //	有效期单位	是
	       if(periodUnit == null) {
	    	   log.error("VLD_UNIT IS NULL");
			    return -1;
	       }
	       String productDesc = mblChgInfo.getChildValue("GOODS_DESC");      	//	商品描述	是
	       if(productDesc == null) {
	    	   log.error("GOODS_DESC IS NULL");
			    return -1;
	       }
	       String productId = mblChgInfo.getChildValue("GOODS_NO");           //商品编号	是
	       if(productId == null) {
	    	   log.error("GOODS_NO IS NULL");
			    return -1;
	       }
	       String productName = mblChgInfo.getChildValue("GOODS_NM");  //		商品名称	是
	       if(productName == null) {
	    	   log.error("GOODS_NM IS NULL");
			    return -1;
	       }
	       String reserved = mblChgInfo.getChildValue("RTN_FLD");   //		备注说明	是
	       if(reserved == null) {
	    	   log.error("RTN_FLD IS NULL");
			    return -1;
	       }
	       // USR_ID is optional and is passed to setUserToken even when it is null.
	       String userToken = mblChgInfo.getChildValue("USR_ID");   //	用户令牌号	否
	       
	       String host = mblChgInfo.getChildValue("HOST");
	       if(host == null) {
	    	   log.error("HOST IS NULL");
			    return -1;
	       }
	       
	       String port = mblChgInfo.getChildValue("PORT");
	       if(port == null) {
	    	   log.error("PORT IS NULL");
			    return -1;
	       }
	       
	      
	        String sessionId = "";
	        String returnCode="";
	        
	        try {
	     	    HiTokenPayResponse TranResponse;
	     	    IPOSClient engine = null;
				if(engine == null){
					engine=new IPOSClient();
					// The profile path is resolved under the HWORKDIR environment variable and
					// falls back to the current directory when it is unset, giving
					// ./app/pes/conf/merchantprofile.xml in that case.
					String workDir = System.getenv("HWORKDIR");
					System.out.println("workDir="+workDir);
					if(workDir==null) workDir=".";
					engine.init(new File(workDir+"/app/pes/conf/merchantprofile.xml"));
					log.info("/app/pes/conf/merchantprofile.xml");
				}
				HiTokenPayTransaction apiPayer = engine.getTokenPayTransaction();

				if(merchantId != null)    
				{
					apiPayer.setMerchantId(merchantId); 
				}
				// These flags are the same for every request; only the merchant, amount, currency,
				// order, validity, product, remark and token values come from the input.
				apiPayer.setAllowNote("0");           
				apiPayer.setAmount(amount);
			    apiPayer.setAuthorizeMode("WEB");
			    apiPayer.setBanks("1");
			    apiPayer.setCurrency(currency);
			    apiPayer.setDeliverFlag("0");
			    apiPayer.setInvoiceFlag("0");
			    apiPayer.setOrderDate(orderDate);
			    apiPayer.setOrderId(orderId);
	            apiPayer.setPageStyle("1");
			    apiPayer.setPeriod(period);
			    apiPayer.setPeriodUnit(periodUnit);
			    apiPayer.setProductDesc(productDesc);
			    apiPayer.setProductId(productId);
			    apiPayer.setProductName(productName);
			    apiPayer.setReserved(reserved);
			    apiPayer.setUserToken(userToken);
			    log.info("orderDate:["+orderDate+"]");
			    // The target is built as plain http from HOST and PORT on the APITrans2 path. Any
			    // exception from init, the setters or submit lands in the catch below and yields
			    // -1.
			    TranResponse = apiPayer.submit("http://"+host+":"+port+"/ips/APITrans2");		
	    		log.info("TranResponse:["+TranResponse+"]");
				if(TranResponse!=null)
				{
					String code = TranResponse.getReturnCode();
    				// A non-null code other than 000000 is only logged. Execution continues, that
    				// code is written to OUT_DAT and the method returns 0, so callers have to read
    				// MSG_CD to tell success from failure.
    				if(!"000000".equals(code)){	 
    					log.info("================================");
    					log.info("交易失败");
    					log.info("返回码:"+code+":"+HiUtils.getMessage(code));
    					log.info("错误信息："+TranResponse.getErrorMessage());
    					log.info("================================");
    					if(code==null){
    						return -1;
    					}
    				}else{
    					log.info("================");
    					log.info("交易成功");
    					log.info("返回码:"+code+":"+HiUtils.getMessage(code));
    					log.info("================");
    				}
				}
				else{
					return -1;
				}
	    		// The response is non-null here, because the null case has already returned.
	    		log.info("returnCode："+TranResponse.getReturnCode());
		        log.info("SessionId："+TranResponse.getSessionId());
		        System.out.println("returnCode1:"+TranResponse.getReturnCode());
		        System.out.println("sessionId11:"+TranResponse.getSessionId());
		        returnCode = TranResponse.getReturnCode();
		        sessionId = TranResponse.getSessionId();
				
			}catch(Exception e){
				log.info("交易异常:"+e.getMessage());
			  		
				e.printStackTrace(System.out);
				return -1;
			}
			
		    // The result of addNode is not used; the lookup that follows confirms the node exists
		    // before both values are written into it.
		    root.addNode("OUT_DAT");

		    if(root.getChildNode("OUT_DAT") == null)
	            return -1;
		    
		    root.getChildNode("OUT_DAT").setChildValue("MSG_CD", returnCode);
		    root.getChildNode("OUT_DAT").setChildValue("SESS_ID", sessionId);
		    System.out.println("returnCode:"+returnCode);
		    System.out.println("sessionId:"+sessionId);
		 
		return 0;
    }

}
