package com.talrero.portal.event.system.impl;

import com.talrero.portal.event.impl.SystemEvent;
import com.talrero.portal.event.system.ILoginEvent;
import com.talrero.portal.service.meta2.thing.IThingID;

/**
 * A super event for any event caused by system -level but cluster-visible actions. For more information, see the
 * interface contained within: {@link ILoginEvent}.
 * 
 *
 */
public class LoginEvent extends SystemEvent implements ILoginEvent {

	/** Version compatibility */
	private static final long serialVersionUID = 1L;

	/** Value to hold status of login */
	protected int m_action;

	/** Default constructor */
	public LoginEvent() {
	}

	/**
	 * Constructs the LoginEvent.
	 * 
	 * @param userID See {@link SystemEvent#SystemEvent(IThingID)}.
	 * @param action See {@link ILoginEvent#getAction()}.
	 */
	public LoginEvent(IThingID userID, int action) {
		// Action codes 0 to 6 and -1 have names in toString; other values are stored and printed
		// without a name.
		super(userID);
		m_action = action;
	}

	/**
	 * Constructs the LoginEvent.
	 * 
	 * @param userID See {@link SystemEvent#SystemEvent(IThingID)}.
	 * @param action See {@link ILoginEvent#getAction()}.
	 * @param remoteAddr The remote address, stored as the source IP.
	 */
	public LoginEvent(IThingID userID, int action, String remoteAddr) {
		super(userID);
		m_action = action;
		// For login events the remote address is recorded as the base source IP; this form is used
		// by LoginFailedEvent.
		setSourceIP(remoteAddr); // Remote address is as same as source IP for this
	}

	/**
	 * See {@link ILoginEvent#getAction()}
	 */
	@Override
	public int getAction() {
		return m_action;
	}

	@Override
	public String toString() {

		// Get the basics from the super class.
		String base = super.toString();

		StringBuilder returnValue = new StringBuilder();
		returnValue.append(base);
		returnValue.append("; action=");
		// Check action value and return corresponding static String to reduce confusion
		int act = getAction();
		// An action outside 0 to 6 and -1 leaves the text ending in "; action=" with no value.
		switch (act) {
		case 0:
			returnValue.append("ACTION_FIRST_LOG_IN");
			break;
		case 1:
			returnValue.append("ACTION_LOGGED_IN");
			break;
		case 2:
			returnValue.append("ACTION_LOGGED_OUT");
			break;
		case 3:
			returnValue.append("ACTION_TIMED_OUT");
			break;
		case 4:
			returnValue.append("ACTION_FAILED_LOGIN");
			break;
		case 5:
			returnValue.append("ACTION_LOGIN_SCRIPT_DONE");
			break;
		case 6:
			returnValue.append("ACTION_FIRST_LOGIN_SCRIPT_DONE");
			break;
		case -1:
			returnValue.append("ACTION_UNKNOWN");
			break;
		default:
		}

		return returnValue.toString();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object arg) {
		if (arg == null) {
			return false;
		}
		if (!(arg instanceof LoginEvent)) {
			return false;
		}

		// cast the arg to login event
		boolean retval = false;
		LoginEvent le = (LoginEvent) arg;

		// Compare userIDs
		if (getUserID() != null) {
			// User IDs are compared by their string forms, so distinct ID objects with the same
			// text are equal.
			retval = le.getUserID() != null && getUserID().toString().equals(le.getUserID().toString());
		} else {
			// Both null here only if the other user ID is also null.
			retval = getUserID() == le.getUserID();
		}
		// Actions are only compared once the user IDs match.
		if (!retval) {
			return retval;
		}

		// Compare actions
		retval = getAction() == le.getAction();
		return retval;
	}

	@Override
	public int hashCode() {
		// Built from the same user ID string and action as equals, so equal events hash alike; a
		// null user contributes 0. Example: null user with action 2 hashes to 2.
		return (getUserID() != null ? getUserID().toString().hashCode() : 0) + getAction();
	}
}
