package com.brinofen.stub;

import com.brinofen.hilib.HiATLParam;
import com.brinofen.message.HiMessage;
import com.brinofen.message.HiMessageContext;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;
import java.util.Properties;
import java.util.TreeSet;

/**
 * Stand-in for the host platform's part of a start: builds the message from a properties file (NODE.FIELD is
 * field FIELD of body node NODE, any other key an argument), loads the component by name, calls its execute,
 * prints the return value, then the body. Usage: Host <Component> <input.properties>
 */
public class Host {
	public static void main(String[] args) throws Exception {
		Properties input = new Properties();
		try (Reader in = new InputStreamReader(new FileInputStream(args[1]), StandardCharsets.UTF_8)) {
			input.load(in);
		}
		HiMessage msg = new HiMessage(args[1]);
		PrintStream out = System.out;
		System.setOut(System.err); // what the components print goes with the log
		out.println(execute(args[0], input, msg));
		out.print(msg.getETFBody());
	}

	public static int execute(String component, Properties input, HiMessage msg) throws Exception {
		HiATLParam args = new HiATLParam();
		for (String key : new TreeSet<>(input.stringPropertyNames())) {
			int dot = key.indexOf('.');
			if (dot < 0)
				args.put(key, input.getProperty(key));
			else
				msg.getETFBody().addNode(key.substring(0, dot)).setChildValue(key.substring(dot + 1), input.getProperty(key));
		}
		try {
			return (Integer) Class.forName("com.brinofen.ptc.atc." + component)
					.getMethod("execute", HiATLParam.class, HiMessageContext.class).invoke(null, args, new HiMessageContext(msg));
		} catch (InvocationTargetException e) {
			throw (Exception) e.getCause();
		}
	}
}
