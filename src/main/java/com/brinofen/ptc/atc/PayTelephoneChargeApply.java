/*
 * Sends a key-value request built from pipe-separated argument lists to a URL, signs it with MD5
 * and checks the MD5 signature of the reply. It returns 0 only when the reply verifies. Reply
 * fields are written into the message body under the names in rpNames before verification, so they
 * remain there even when verification fails.
 */
package com.brinofen.ptc.atc;

import com.brinofen.atc.common.HiArgUtils;
import com.brinofen.exception.HiException;
import com.brinofen.hilib.HiATLParam;
import com.brinofen.hilog4j.HiLog;
import com.brinofen.hilog4j.Logger;
import com.brinofen.message.HiETF;
import com.brinofen.message.HiMessage;
import com.brinofen.message.HiMessageContext;

import java.io.IOException;

import org.apache.commons.lang.StringUtils;

public class PayTelephoneChargeApply {
	public static int execute(HiATLParam argsMap, HiMessageContext ctx) throws HiException{
		 HiMessage msg = ctx.getCurrentMsg();
		 Logger log = HiLog.getLogger(msg);
		 HiETF root = msg.getETFBody();
		 
		  String rq_keys  = HiArgUtils.getStringNotNull(argsMap, "rqKeys");
		  // StringUtils.split treats both the backslash and the pipe as separators and drops empty
		  // tokens, so a|b||c gives three items. rqValues and rpNames need at least as many tokens
		  // as their key lists, or the indexed reads below throw.
		  String rqkeysFlds[] = StringUtils.split(rq_keys, "\\|");
		  String rq_values  = HiArgUtils.getStringNotNull(argsMap, "rqValues");
		  String rqvaluesFlds[] = StringUtils.split(rq_values, "\\|");
		  String rp_keys  = HiArgUtils.getStringNotNull(argsMap, "rpKeys");
		  String rpkeysFlds[] = StringUtils.split(rp_keys, "\\|");
		  
		  
		  String rp_names  = HiArgUtils.getStringNotNull(argsMap, "rpNames");
		  String rpnamesFlds[] = StringUtils.split(rp_names, "\\|");
		  String signKey= HiArgUtils.getStringNotNull(argsMap, "signKey");
		  String token_url = HiArgUtils.getStringNotNull(argsMap, "url");
		  StringBuffer signRq = new StringBuffer();
		  StringBuffer sendBuf = new StringBuffer();
		  
		  // For rqKeys a|b and rqValues 1|2, sendBuf becomes a=1&&b=2 and signRq becomes 12: the
		  // values joined in key order with no separator.
		  for(int i=0; rqkeysFlds != null && i<rqkeysFlds.length; i++){
			  if(i!=0){
				  sendBuf.append("&&");
			  }
			  sendBuf.append(rqkeysFlds[i]+"="+rqvaluesFlds[i]);
			  signRq.append(rqvaluesFlds[i]);
		  }
	      if(log.isInfoEnabled()){
	    	  log.info("signRq"+signRq.toString());
	    	  log.info("sendBuf"+sendBuf.toString()); 
	      }	      
	      try {
	    	  HiiposmUtil util = new HiiposmUtil();
			  String hmac = util.MD5Sign(signRq.toString(), signKey);
			  // The hmac pair is placed first, ahead of the request fields, and joined to them
			  // with the same && separator.
			  String sendStr = "hmac="+hmac+"&&"+sendBuf.toString();
	    	  String res = util.sendAndRecv(token_url, sendStr); 
	    	  String rpHmac = util.getValue(res, "hmac");
	    	  
	    	  StringBuffer recvBuf = new StringBuffer();
	    	  for(int i=0; rpkeysFlds != null && i<rpkeysFlds.length; i++){
				  String rpValue = util.getValue(res, rpkeysFlds[i]);
				  recvBuf.append(rpValue);
				  root.setChildValueBase(rpnamesFlds[i], rpValue);
			  }
	      if(log.isInfoEnabled()){
	          log.info("recode："+util.getValue(res, "returnCode")+util.getValue(res, "message"));
	          log.info("recvBuf："+recvBuf.toString());
	      }
	          // The reply is verified over the rpKeys values in list order, checked against the
	          // reply's own hmac field with the same signKey used for the request.
	          boolean flag = util.MD5Verify(recvBuf.toString(),rpHmac ,signKey);
	          if(flag) 
	        	 return 0;
	          else {
	        	  log.info("MsgId:["+msg.getRequestId()+"], Verify Signature Failed.");
	        	  return -1;
	          }
	      } catch (IOException e) {
			throw new HiException(e);
		  }
		  
    }
}
