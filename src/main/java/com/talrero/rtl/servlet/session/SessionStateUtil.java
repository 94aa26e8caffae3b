/*
 * Static helpers that forward session-tracking calls to the session when it implements
 * ITrackableSession; for any other session, including null, the start and stop calls do nothing.
 */
package com.talrero.rtl.servlet.session;

import javax.servlet.http.HttpSession;

public class SessionStateUtil {

	public static void startSessionTracking(HttpSession ses){
		if (ses instanceof ITrackableSession)
			((ITrackableSession)ses).startSessionTracking();
	}

	public static void stopSessionTracking(HttpSession ses){
		if (ses instanceof ITrackableSession)
			((ITrackableSession)ses).stopSessionTracking();
	}
	
	public static ISessionState getSessionTrackedState(HttpSession ses){
		if (ses instanceof ITrackableSession)
			return ((ITrackableSession)ses).getSessionTrackedState();
		// Untracked sessions have no saved state, so null is returned.
		return null;		
	}
	
	public static ISessionState getSessionCurrentState(HttpSession ses){
		if (ses instanceof ITrackableSession)
			return ((ITrackableSession)ses).getSessionCurrentState();
		// Untracked sessions get a fresh state whose isOutOfDate is always true.
		return new SessionStateImpl();		
	}
	
	protected static class SessionStateImpl implements ISessionState {

		private static final long serialVersionUID = -4200721636863137928L;

		@Override
		public boolean isOutOfDate(HttpSession ses) {
			return true;
		}
	}
}
