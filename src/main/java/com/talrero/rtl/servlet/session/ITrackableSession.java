package com.talrero.rtl.servlet.session;

/**
 * The goal of this interface is to help deal with 'dirty' sessions.<br>
 * For ERD backend servlet/portal we have the following requirements: <br>
 * 1) session replication<br> 
 * 2) replication is expensive, we should try not replicate every time<br> 
 * So, we pick some action at the beginning of the request and remember "whether session is dirty or not".
 * in which case we save the current session state. At the end of the request we see if the session is dirty now (has the state changed?), if yes, we replicate (as usually)
 */
public interface ITrackableSession {
	
	/**
	 * This method should be invoked to save the current state of the session
	 */
	public void startSessionTracking();

	/**
	 * This method should be called after tracking the state of session is no longer needed
	 */
	public void stopSessionTracking();
	
	/**
	 *
	 *@ return the ISessionState object, representing the session state, saved when 'startSessionTracking' was called 
	 */
	public ISessionState getSessionTrackedState();

	/**
	 *
	 *@ return the ISessionState object, representing the actual current session state
	 */
	public ISessionState getSessionCurrentState();
}
