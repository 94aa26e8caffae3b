/*
 * Defines an edge of a process definition, from one step id to another. equals and hashCode use
 * the same three fields: processDef, fromStepID and toStepID. The terminal fields are left out of
 * both, so two edges that differ only in their terminals are equal. clone is shallow, so the copy
 * shares processDef with the original.
 */
package com.talrero.bpm.process.impl;

import com.talrero.bpm.process.IBpmProcessDefinition;
import com.talrero.bpm.process.IBpmProcessTransitionDefinition;

public class BpmProcessTransitionDefinition implements IBpmProcessTransitionDefinition, Cloneable {

	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	IBpmProcessDefinition processDef;
	String fromStepID;
	String toStepID;
	String fromStepTerminal;
	String toStepTerminal;
	
	public BpmProcessTransitionDefinition(IBpmProcessDefinition processDef, String fromStepID, String toStepID) {
		super();
		this.processDef = processDef;
		this.fromStepID = fromStepID;
		this.toStepID = toStepID;
	}
	
	public String getFromStepID() {
		return fromStepID;
	}
	
	public String getToStepID() {
		return toStepID;
	}
	
	/**
	 * Folds the three fields in with multiplier 31, with null counting as 0. When all three are
	 * null, the result is 1 to 31, then 961, then 29791.
	 */
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((fromStepID == null) ? 0 : fromStepID.hashCode());
		result = prime * result
				+ ((processDef == null) ? 0 : processDef.hashCode());
		result = prime * result
				+ ((toStepID == null) ? 0 : toStepID.hashCode());
		return result;
	}

	/**
	 * Two definitions match only when their processDef values are equal and both step ids are
	 * equal (or both null). For example, A to B and B to A are not equal.
	 */
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		BpmProcessTransitionDefinition other = (BpmProcessTransitionDefinition) obj;
		if (fromStepID == null) {
			if (other.fromStepID != null)
				return false;
		} else if (!fromStepID.equals(other.fromStepID))
			return false;
		if (processDef == null) {
			if (other.processDef != null)
				return false;
		} else if (!processDef.equals(other.processDef))
			return false;
		if (toStepID == null) {
			if (other.toStepID != null)
				return false;
		} else if (!toStepID.equals(other.toStepID))
			return false;
		return true;
	}
}
