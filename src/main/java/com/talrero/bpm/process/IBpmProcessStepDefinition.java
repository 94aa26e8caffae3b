/*
 * A step of the process model; BpmProcessDefinition.layout sets its X and Y, and getStartStep
 * picks the first step whose getToTransitions list is empty.
 */
package com.talrero.bpm.process;

import java.util.List;

public interface IBpmProcessStepDefinition
{
	public String getID();

	public String getName();

	public void setName(String name);

	public String getIcon();

	public void setIcon(String icon);

	public short getType();

	public void setType(short type);

	public String getSubprocessID();

	public void setSubprocessID(String subprocessID);

	public int getX();

	public void setX(int x);

	public int getY();

	public void setY(int y);

	public List<IBpmProcessTransitionDefinition> getFromTransitions();

	public List<IBpmProcessTransitionDefinition> getToTransitions();
}
