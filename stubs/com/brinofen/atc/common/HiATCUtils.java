package com.brinofen.atc.common;

import com.brinofen.message.HiMessageContext;

/** Stand-in for the host's component helper: addMsg records the text in the body's field MSG. */
public class HiATCUtils {
	public static void addMsg(HiMessageContext ctx, String text) { ctx.getCurrentMsg().getETFBody().setChildValue("MSG", text); }
}
