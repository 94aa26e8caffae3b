/*
 * Holds the data of one change notice as a mutable event: a registration ID, a type string and an
 * issuer string, set through the three-argument or two-argument constructor and changed later
 * through setters, or only a test string through the one-argument constructor.
 */
package com.talrero.portal.event.sso.impl;

import com.talrero.portal.event.sso.ISSODataChangeEvent;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.rtl.event.Event;

public class SSODataChangeEvent extends Event implements ISSODataChangeEvent{

	/** Version compatibility */
	private static final long serialVersionUID = 1L;
	
	protected IThingID spRegistrationID;
	protected String oldIssuer;
	protected String type;
	protected String testStr;

	
	public IThingID getSpRegistrationID() {
		return spRegistrationID;
	}

	public void setSpRegistrationID(IThingID spRegistrationID) {
		this.spRegistrationID = spRegistrationID;
	}



	public String getOldIssuer() {
		return oldIssuer;
	}

	public void setOldIssuer(String oldIssuer) {
		this.oldIssuer = oldIssuer;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public SSODataChangeEvent(IThingID spRegistrationID, String type, String oldIssuer){
		this.spRegistrationID = spRegistrationID;
		this.type = type;
		this.oldIssuer = oldIssuer;
	}
	
	/**
	 * The issuer passed here goes into the same field that getOldIssuer returns, and the
	 * registration ID stays null.
	 */
	public SSODataChangeEvent(String type, String idpIssuer){
		this.spRegistrationID = null;
		this.type = type;
		this.oldIssuer = idpIssuer;
	}
	
	/**
	 * Sets only the test string; the registration ID, type and issuer stay null.
	 */
	public SSODataChangeEvent (String testStr) {
		this.testStr = testStr;
	}
	
	@Override
	public String getTestStr() {
		return testStr;
	}
}
