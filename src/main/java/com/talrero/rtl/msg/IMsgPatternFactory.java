/*
 * Returns an IMsgPattern by name, used to match JMS messages.
 */
package com.talrero.rtl.msg;

public interface IMsgPatternFactory
{
	IMsgPattern getPattern(String name);
}
