/*
 * A model link from one step ID to another, with no timestamp.
 */
package com.talrero.bpm.process;

public interface IBpmProcessTransitionDefinition
{
	public String getFromStepID();

	public String getToStepID();
}
