package com.brinofen.hilib;

import java.util.HashMap;

/** Stand-in for the host's component arguments, by name, as the flow configuration gives them. */
public class HiATLParam extends HashMap<String, String> {
}
