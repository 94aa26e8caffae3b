/*
 * Process-wide registry that maps lowercase "contextName:sessionId" keys to weak references to
 * sessions created through MwsSessionManager. getInstance builds the single instance on first use
 * and starts a one-thread scheduler that purges entries for garbage-collected sessions every 5
 * seconds. newSession registers each new session, and getMwsSession looks a key up and hides
 * sessions that are no longer valid. getSessionCache is static and does not touch the registry.
 */
package com.talrero.portal.webapp.jetty7;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.servlet.http.HttpServletRequest;

import org.eclipse.jetty.server.session.Session;
import org.eclipse.jetty.server.session.SessionCache;
import org.eclipse.jetty.server.session.SessionHandler;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MwsSessionFactory
{
    private static MwsSessionFactory instance;

    private ConcurrentHashMap<String, WeakReference<Session>> sessionMap
        = new ConcurrentHashMap<String, WeakReference<Session>>();
    private final ScheduledExecutorService reaperScheduler = Executors.newScheduledThreadPool(1);

    private MwsSessionFactory()
    {
    }

    /**
     * The first call creates the instance and starts its reaper; later calls return the same
     * object.
     */
    public static MwsSessionFactory getInstance()
    {
        if (instance == null) {
            instance = new MwsSessionFactory();
            instance.startReaper();
        }
        return instance;
    }

    public static SessionCache getSessionCache(SessionHandler handler) {
    	return new MwsSessionCache(handler);
    }

    public Session newSession(MwsSessionManager sessMgr, HttpServletRequest request) {
      	Session session = sessMgr.createHttpSession(request);

      	// The key uses the servlet context's display name, not its path, together with the session
      	// id.
      	String servletContextName = session.getServletContext().getServletContextName();
      	String sessionID = session.getId();
    	String sessionKey = createSessionKey(servletContextName, sessionID);

    	// A weak reference lets sessions be garbage-collected while still listed here; a second
    	// session under the same key replaces the first.
    	sessionMap.put(sessionKey, new WeakReference<Session>(session));

    	return session;
    }

    /**
     * Returns null when the key is unknown, when the session has been collected, or when it is no
     * longer valid.
     */
    public Session getMwsSession(String sessionKey) {
    	Session session = null;
    	WeakReference<Session> ref = sessionMap.get(sessionKey);
		if(ref != null) {
			session = ref.get();
			if(session != null && !session.isValid()) {
	    		return null;
	    	}
    	}
    	return session;
    }

    public String createSessionKey(String servletContextName, String sessionID) {
        // For example, context "Portal" and id "ABC1" give "portal:abc1", so lookups ignore case
        // and ids that differ only in case share one key.
        return (servletContextName + ":" + sessionID).toLowerCase();
    }

    /**
     * Periodically removes entries of garbage-collected sessions from the session map.
     */
    private void startReaper() {
        final long wakeFrequencySecs = 5L;
        Runnable r = new Runnable() {
            private Logger logger = LoggerFactory.getLogger(getClass());
            @Override
            public void run() {
                try {
                	Iterator<Map.Entry<String, WeakReference<Session>>> iter = sessionMap.entrySet().iterator();
					while(iter.hasNext()) {
						Map.Entry<String, WeakReference<Session>> entry = iter.next();
						WeakReference<Session> ref = entry.getValue();
						// Only entries whose session was collected are removed; invalid sessions
						// that are still reachable stay until collected.
						if(ref.get() == null) {
							iter.remove();
						}
					}
                } catch (Exception ex) {
                    logger.warn("The session map reaper thread failed with error: " + ex);
                }
            }
        };
        // The first sweep runs 5 seconds after start, then every 5 seconds on the single scheduler
        // thread.
        reaperScheduler.scheduleAtFixedRate(r, wakeFrequencySecs, wakeFrequencySecs, TimeUnit.SECONDS);
    }
}
