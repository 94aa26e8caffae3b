/*
 * Jetty session that can be invalidated either in the usual way or only through its own handler
 * for its id. A timeout detected by isExpiredAt, or a flag set by MwsSessionCache at shutdown,
 * switches invalidate to the handler-only path. touch refreshes the access time outside a request,
 * and debug logging reports the user name from the session's auth info.
 */
package com.talrero.portal.webapp.jetty7;

import com.talrero.portal.framework.auth.AuthInfo;
import com.talrero.portal.framework.auth.IAuthInfo;

import java.text.MessageFormat;

import javax.servlet.http.HttpServletRequest;

import org.eclipse.jetty.server.session.Session;
import org.eclipse.jetty.server.session.SessionData;
import org.eclipse.jetty.server.session.SessionHandler;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MwsSession extends Session {
	private static Logger logger = LoggerFactory.getLogger(MwsSession.class);
	private boolean invalidateCurrentOnly = false;

	public MwsSession(SessionHandler handler, HttpServletRequest request, SessionData data) {
		super(handler, request, data);
	}

	public MwsSession(SessionHandler handler, SessionData data) {
		super(handler, data);
	}

	/**
	 * Records an access at the current time and, if the session accepted it, ends that access at
	 * once with complete, so the last-access time moves forward without leaving an access open.
	 * The lock makes the access and complete pair atomic against other callers that lock this
	 * session.
	 */
	public void touch() {
		synchronized (this)	{
			boolean ok = access(System.currentTimeMillis());
			if (ok)	{
				complete();
			}
		}
	}

	@Override
	protected boolean isExpiredAt(long time) {
		// Once the session is expired the flag is set, so the invalidate that follows goes only
		// through this handler; nothing in this class clears it apart from the setter.
		boolean result = super.isExpiredAt(time);
		if ( result ) {
			if (logger.isDebugEnabled())  {
				IAuthInfo authInfo = AuthInfo.getAuthInfo(this.getSession());
				String msg = MessageFormat.format("Session [{0}:{1}] timeout for context: {2} maxinactive={3}",
					getId(),
					authInfo != null ? authInfo.getUserName() : "null",
					getServletContext().getContextPath(),
					getMaxInactiveInterval());
				logger.debug(msg);
			}
			invalidateCurrentOnly = true;
		}
		return result;
	}

	/**
	 * Package-private; MwsSessionCache sets it during shutdown.
	 */
	void setInvalidateCurrentOnly(boolean value) {
		this.invalidateCurrentOnly = value;
	}

	boolean isInvalidateCurrentOnly() {
		return this.invalidateCurrentOnly;
	}

	@Override
	public void invalidate() {
		if (logger.isDebugEnabled()) {
			IAuthInfo authInfo = AuthInfo.getAuthInfo(this.getSession());
			String msg = MessageFormat.format("## Session [{0}:{1}] invalidating for context: {2} ; currentOnly {3}; maxinactive={4}",
				getId(),
				authInfo != null ? authInfo.getUserName() : "null",
				getServletContext().getContextPath(),
				invalidateCurrentOnly,
				getMaxInactiveInterval());
			logger.debug(msg);
		}
		// The flag picks handler-only invalidation by id; otherwise the default Session.invalidate
		// runs.
		if (invalidateCurrentOnly) {
			super._handler.invalidate(getId());
		} else {
			super.invalidate();
		}
	}
}
