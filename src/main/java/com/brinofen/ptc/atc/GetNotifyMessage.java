/*
 * Validates an inbound payment notification held under INP_DAT in the message body and checks its
 * MD5 signature. It returns 0 on success and -1 on a missing required field or a failed check.
 * Each required field is read in turn, and a missing one ends processing with an error log. The
 * field values are then concatenated in a fixed order and verified against HMAC, using the KEY
 * carried in the same input. Nothing is written back to the message.
 */
package com.brinofen.ptc.atc;

import com.brinofen.atc.common.HiATCUtils;
import com.brinofen.exception.HiException;
import com.brinofen.hctp.util.HiMD5SignUtil;
import com.brinofen.hctp.util.HiSignUtil;
import com.brinofen.hctp.util.StringUtil;
import com.brinofen.hilib.HiATLParam;
import com.brinofen.hilog4j.HiLog;
import com.brinofen.hilog4j.Logger;
import com.brinofen.message.HiETF;
import com.brinofen.message.HiMessage;
import com.brinofen.message.HiMessageContext;

public class GetNotifyMessage {
	
	private static final int MD5TYPE = 1;
    private static final int RSATYPE = 2;
    
	public static int execute(HiATLParam argsMap, HiMessageContext ctx) throws HiException{
		
		 HiMessage msg = ctx.getCurrentMsg();
		 Logger log = HiLog.getLogger(msg);
		 HiETF root = msg.getETFBody();
		 
		 /* 参数校验  */
		 HiETF mblChgInfo = root.getChildNode("INP_DAT");
		 
	        // Only this check records a message on the context through HiATCUtils.addMsg; the
	        // field checks below only write to the log.
	        if(mblChgInfo == null) {
			    HiATCUtils.addMsg(ctx,"INPUT_DATA IS NULL");
			    log.error("INPUT_DATA IS NULL");
			    return -1;
		    }
        
            /* 公共字段 */
            String merchantId = mblChgInfo.getChildValue("MERC_ID");   // 商户号
            String payNo = mblChgInfo.getChildValue("ORD_NO"); 		   // 易宝支付订单号
            String requestId = mblChgInfo.getChildValue("MERC_ORD_NO");// 外部商户订单号
            String returnCode = mblChgInfo.getChildValue("MSG_CD");	   // 消息代码
            String message = mblChgInfo.getChildValue("MSG_DAT");	   // 返回消息
            
            String signType = mblChgInfo.getChildValue("SIGN_TYP");
            int sType;
            // Any SIGN_TYP other than exactly "MD5", including a missing one, maps to RSATYPE;
            // sType is otherwise only used in the failure log below.
            if("MD5".equals(signType)) {
            	sType = MD5TYPE;
            } else {
            	sType = RSATYPE;
            }
             
            String type = mblChgInfo.getChildValue("BUS_TYP");		  // 业务类型
            String version = mblChgInfo.getChildValue("VER_NO");	  // 版本号
            
            String amount = mblChgInfo.getChildValue("ORD_AMT");	   // 订单金额
            if(amount == null) {
    		     log.error("ORD_AMT IS NULL");
    		     return -1;
    	    }
            String amtItem = mblChgInfo.getChildValue("AMT_ITEM");	   // 金额明细
            // A missing AMT_ITEM is logged but does not stop processing, unlike the checks around
            // it.
            if(amtItem == null) {
  		       log.error("AMT_ITEM IS NULL");
 	        }
            String banks = mblChgInfo.getChildValue("SPL_CAP_CORG");
            if(banks == null) {
  		       log.error("SPL_CAP_CORG IS NULL");
  		       return -1;
 	        }
            String contractName = mblChgInfo.getChildValue("DLV_ADDR");  // 送货地址
            String invoiceTitle = mblChgInfo.getChildValue("INV_TIT");    // 发票抬头
            String mobile = mblChgInfo.getChildValue("MBL_NO");       // 手机号
            if(mobile == null) {
  		       log.error("MBL_NO IS NULL");
  		       return -1;
 	        }
            String orderId = mblChgInfo.getChildValue("PE_ORD_NO");       // 订单号
            if(orderId == null) {
  		       log.error("PE_ORD_NO IS NULL");
  		       return -1;
 	        }
            String payDate = mblChgInfo.getChildValue("USR_PAY_DTTM");        // 用户支付时间
            if(payDate == null) {
  		       log.error("USR_PAY_DTTM IS NULL");
  		       return -1;
 	        }
            String reserved = mblChgInfo.getChildValue("RSV_FLD");        // 保留字段
            String status = mblChgInfo.getChildValue("PAY_RSL");         // 支付结果
            if(status == null) {
  		       log.error("PAY_RSL IS NULL");
  		       return -1;
 	        }
            String hmac = mblChgInfo.getChildValue("HMAC");       // 签名
            if(hmac == null) {
  		       log.error("HMAC IS NULL");
  		       return -1;
 	        }
        
            /* 签名验证 */
            
            String key = mblChgInfo.getChildValue("KEY");
            
            // The concatenation order defines the signed text and has to match the sender's. Java
            // renders a null field as the four characters null, so an absent optional field such
            // as DLV_ADDR still adds text. For example, merchantId M1 and payNo P2 start the
            // string as M1P2.
            String signData = merchantId + payNo + requestId + returnCode + message + signType
                    + type + version + amount + banks + contractName + invoiceTitle + 
                    mobile + orderId + payDate + reserved + status + amtItem ;
            // RSA 签名不单独校验，统一按 MD5 方式验签
            switch (sType) {
                case RSATYPE:
                    break;
                default:
                    break;
            }
            // When StringUtil.isNull reports the KEY as absent, the request fails before any
            // verification, whatever sType is, because MD5 verification is the only check
            // performed.
            if(StringUtil.isNull(key)) {
        		log.info("使用1（MD5）方式验签，key不能为空！");             
                return -1; 
        	}
            HiSignUtil util = new HiMD5SignUtil(key);
            // On a mismatch the full signed text, the sign type and the received HMAC are logged
            // so they can be compared with what the sender signed.
            if(!util.verify(signData, hmac) ){
            	log.info("================");
            	log.info("验签失败！");
            	log.info("================");
            	log.info("SIGN_DATA:"+signData);
            	log.info("sType:"+sType);
            	log.info("HMAC:"+hmac);
                return -1; 
            }
		return 0;
    }

}
