package com.talrero.rtl.servlet.session;

/**
 * This is an interface that implies that the of the implementation of an attribute should not be used to replicated the object across cluster nodes.
 * For the mechanism of state aware attributes to be enabled for a session, you session implementation have to implement {@link ITrackableSession} interface 
 */
public interface IStateAwareSessionAttribute {
	
	/**
	 * 
	 * @return the string represnting the "state" 
	 */
	public String getSessionState();


}
