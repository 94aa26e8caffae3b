package com.talrero.portal.event.system;

/*
 * Login event carrying the details of a failed login attempt
 */
public interface ILoginFailedEvent extends ILoginEvent{
	/**
	 * Login name from the failed attempt.
	 */
	public String getLoginName();
	public String getClientIPAddress();
	public String getAuthType();

}
