package com.talrero.rtl.util;

/**
 * Runtime-library name of the shared string helpers; all methods come from
 * com.talrero.caf.common.StringTools.
 */
public class StringTools extends com.talrero.caf.common.StringTools {
}
