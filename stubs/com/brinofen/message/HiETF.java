package com.brinofen.message;

import java.util.LinkedHashMap;
import java.util.Map;

/** Stand-in for the host's message body: a tree of named nodes, each with a value. */
public class HiETF {
	private final Map<String, HiETF> children = new LinkedHashMap<>();
	private String value;

	public HiETF getChildNode(String name) { return children.get(name); }

	public String getChildValue(String name) { return children.containsKey(name) ? children.get(name).value : null; }

	public HiETF addNode(String name) { return children.computeIfAbsent(name, k -> new HiETF()); }

	public void setChildValue(String name, String value) { addNode(name).value = value; }

	public void setChildValueBase(String name, String value) { setChildValue(name, value); }

	/** The fields, one a line, as PATH.FIELD=value. */
	public String toString() {
		StringBuilder lines = new StringBuilder();
		for (Map.Entry<String, HiETF> child : children.entrySet()) {
			if (child.getValue().value != null)
				lines.append(child.getKey()).append('=').append(child.getValue().value).append('\n');
			lines.append(child.getValue().toString().replaceAll("(?m)^(?=.)", child.getKey() + "."));
		}
		return lines.toString();
	}
}
