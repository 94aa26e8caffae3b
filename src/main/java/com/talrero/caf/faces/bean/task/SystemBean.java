package com.talrero.caf.faces.bean.task;

import java.util.Date;

/**
 * The "System" object of rule expressions, e.g. #{System.currentDateTime}.
 */
public class SystemBean
{
	/**
	 * The time at which the expression is evaluated.
	 */
	public Date getCurrentDateTime()
	{
		// A new Date on each call, so two uses in one expression can differ by a few milliseconds.
		return new Date();
	}
}
