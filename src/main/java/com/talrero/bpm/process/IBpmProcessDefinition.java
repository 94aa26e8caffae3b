package com.talrero.bpm.process;

import java.util.List;

/**
 * The model of a process: its steps and the transitions between them.
 */
public interface IBpmProcessDefinition
{
	public String getID();

	public String getName();

	public void setName(String name);

	public String getDescription();

	public IBpmProcessStepDefinition createStep(String stepID);

	public IBpmProcessStepDefinition getStep(String stepID);

	public IBpmProcessStepDefinition getStartStep();

	public List<IBpmProcessStepDefinition> getSteps();

	/**
	 * Transitions of the deleted step are not removed with it; delete them through
	 * deleteTransition.
	 */
	public void deleteStep(String stepID);

	public IBpmProcessTransitionDefinition createTransition(String fromStepID, String toStepID);

	public void deleteTransition(String fromStepID, String toStepID);

	public List<IBpmProcessTransitionDefinition> getTransitions();

	/**
	 * Places the steps: direction 16 lays the flow out left to right, 4 top to bottom.
	 */
	public void layout(int direction);

	/**
	 * Run this after layout, since the file records each step's x and y.
	 */
	public void generateProcessFile() throws Exception;
}
