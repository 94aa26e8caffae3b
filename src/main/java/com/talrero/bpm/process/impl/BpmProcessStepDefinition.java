/*
 * Describes one step of a process definition: its id, name, icon, x and y position, a short type,
 * and an optional subprocess id. The setters for name, icon, type, subprocess id and step id mark
 * the definition dirty, but setX and setY do not. Transitions are not stored on the step.
 * getFromTransitions and getToTransitions filter the owning definition's transitions list by
 * stepID each time they are called.
 */
package com.talrero.bpm.process.impl;

import com.talrero.bpm.process.IBpmProcessStepDefinition;
import com.talrero.bpm.process.IBpmProcessTransitionDefinition;

import java.util.ArrayList;
import java.util.List;

public class BpmProcessStepDefinition implements IBpmProcessStepDefinition, Cloneable {

	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	BpmProcessDefinition processDef;
	String stepID;
	String name;
	String icon;
	/**
	 * x and y stay at -1 until setX or setY is called.
	 */
	int x = -1;
	int y = -1;
	/**
	 * Defaults to 1 until setType is called.
	 */
	short type = 1;
	String subprocessID;
	boolean isDirty;
	
	
	public BpmProcessStepDefinition(BpmProcessDefinition processDef, String stepID) {
		super();
		this.processDef = processDef;
		this.stepID = stepID;
	}		
	
	public String getID() {
		return stepID;
	}
	public String getIcon() {
		return icon;
	}
	public String getName() {
		return name;
	}
	
	public void setIcon(String icon) {
		this.icon = icon;
		setDirty(true);
	}
	
	public void setName(String name) {
		this.name = name;
		setDirty(true);
	}
		
	public short getType() {
		return type;
	}

	public void setType(short type) {
		this.type = type;
		setDirty(true);
	}

	public String getSubprocessID() {
		return subprocessID;
	}
	
	public void setSubprocessID(String subprocessID) {
		this.subprocessID = subprocessID;
		setDirty(true);
	}

	public String getStepID() {
		return stepID;
	}
	
	public void setStepID(String stepID) {
		this.stepID = stepID;
		setDirty(true);
	}
	
	public int getX() {
		return x;
	}
	
	public void setX(int x) {
		this.x = x;
	}
	
	public int getY() {
		return y;
	}
	
	public void setY(int y) {
		this.y = y;
	}
	
	public boolean isDirty() {
		return isDirty;
	}
	
	public void setDirty(boolean isDirty) {
		this.isDirty = isDirty;
	}
	
	/**
	 * Builds a new list on every call, in the order of processDef.transitions, and returns an
	 * empty list when nothing matches. stepID must be non-null, because equals is called on it.
	 */
	public List<IBpmProcessTransitionDefinition> getFromTransitions() {
		List<IBpmProcessTransitionDefinition> list = new ArrayList<IBpmProcessTransitionDefinition>();
		for (IBpmProcessTransitionDefinition tran : processDef.transitions)
			if (this.stepID.equals(tran.getFromStepID()))
				list.add(tran);
		return list;
	}

	public List<IBpmProcessTransitionDefinition> getToTransitions() {
		List<IBpmProcessTransitionDefinition> list = new ArrayList<IBpmProcessTransitionDefinition>();
		for (IBpmProcessTransitionDefinition tran : processDef.transitions)
			if (this.stepID.equals(tran.getToStepID()))
				list.add(tran);
		return list;
	}
	
	/**
	 * Equality depends on stepID alone, so definitions with the same id from different process
	 * definitions compare equal.
	 */
	public boolean equals(Object obj) {
		return (this.stepID.equals(((BpmProcessStepDefinition)obj).stepID));
	}	
}
