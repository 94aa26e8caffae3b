/*
 * A transition taken in an instance between two step IDs, with its time.
 */
package com.talrero.bpm.process;

import java.util.Date;

public interface IBpmProcessTransition
{
	public String getFromStepID();

	public String getToStepID();

	public Date getTimestamp();
}
