/*
 * Records one transition taken between two steps of a running process. The two-argument
 * constructor stamps the current time and sets isNew. The no-argument constructor leaves every
 * field null and isNew false, so the values must then be filled in through the setters.
 */
package com.talrero.bpm.process.impl;

import com.talrero.bpm.process.IBpmProcessTransition;

import java.util.Date;

public class BpmProcessTransition implements IBpmProcessTransition, Cloneable {

	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	String fromStepID;
	String toStepID;
	Date timestamp;
	/**
	 * Nothing in this class clears the flag; only setNew changes it after construction.
	 */
	boolean isNew = false; 
	
	public BpmProcessTransition() {
		super();
	}
	
	public BpmProcessTransition(String fromStepID, String toStepID) {
		super();
		this.fromStepID = fromStepID;
		this.toStepID = toStepID;
		this.timestamp = new Date();
		isNew = true;
	}
	
	public String getFromStepID() {
		return fromStepID;
	}
	
	public Date getTimestamp() {
		return timestamp;
	}
	
	public String getToStepID() {
		return toStepID;
	}

	public void setFromStepID(String fromStepID) {
		this.fromStepID = fromStepID;
	}

	public void setToStepID(String toStepID) {
		this.toStepID = toStepID;
	}
	
	public void setTimestamp(Date timestamp) {
		this.timestamp = timestamp;
	}
	
	public boolean isNew() {
		return isNew;
	}
	
	public void setNew(boolean isNew) {
		this.isNew = isNew;
	}

}
