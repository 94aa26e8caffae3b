/*
 * Session cache that makes every new session an MwsSession and, at shutdown, marks all cached
 * MwsSessions for handler-only invalidation before the default shutdown runs.
 */
package com.talrero.portal.webapp.jetty7;

import javax.servlet.http.HttpServletRequest;

import org.eclipse.jetty.server.session.DefaultSessionCache;
import org.eclipse.jetty.server.session.Session;
import org.eclipse.jetty.server.session.SessionData;
import org.eclipse.jetty.server.session.SessionHandler;

public class MwsSessionCache extends DefaultSessionCache {

	public MwsSessionCache(SessionHandler handler) {
		super(handler);
	}

	@Override
	public Session newSession(HttpServletRequest request, SessionData data) {
		return new MwsSession(getSessionHandler(), request, data);
	}

	@Override
	public void shutdown() {
		// Caps the marking loop at 100 passes. Nothing in the loop removes sessions, so a
		// non-empty cache is marked 100 times, while an empty one goes straight to super.shutdown.
		int loop = 100;
		// mark MWS sessions to be invalidated locally only during shutdown
		while (!_sessions.isEmpty() && (loop-- > 0)) {
			for (Session session : _sessions.values()) {
				if (session instanceof MwsSession) {
					((MwsSession)session).setInvalidateCurrentOnly(true);
				}
			}
		}
		super.shutdown();
	}
}
