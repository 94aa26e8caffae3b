/*
 * Serializable snapshot of session state, checked for staleness against an HttpSession.
 */
package com.talrero.rtl.servlet.session;

import java.io.Serializable;

import javax.servlet.http.HttpSession;

public interface ISessionState extends Serializable{

	public boolean isOutOfDate(HttpSession ses);
}
