package com.talrero.portal.framework.portletcontainer.servlet;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpSession;

import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.session.SessionHandler;
import org.eclipse.jetty.util.MultiMap;

/**
 * This wrapper overrides jetty's getSession method so that, when the response
 * is already committed and no session exists yet, a new http session is created
 * through the jetty SessionHandler and the requested session id is set to it.
 */
public class JettyPortletRequestWrapper extends HttpServletRequestWrapper {
    /**
     * Kept alongside the superclass copy so getSession can test whether the wrapped request is the
     * Jetty Request itself or another wrapper.
     */
    protected HttpServletRequest wrappedRequest = null;

    public JettyPortletRequestWrapper(HttpServletRequest request) {
        super(request);
        this.wrappedRequest = request; //May be a HttpServletRequestWrapper or Jetty Request
    }

    @Override
    public HttpSession getSession() {
        return getSession(true);
    }

    @Override
    public HttpSession getSession(boolean create) {
        // Only a committed response triggers the workaround; otherwise the request falls through
        // to the normal super.getSession(create) call.
        if (wrappedRequest instanceof Request){
            if (((Request) wrappedRequest).getResponse().isCommitted() ) {
                final HttpSession session = super.getSession(false);
                // The create flag is ignored here: with a committed response a new session is
                // built directly through the SessionHandler rather than through the standard path.
                if (session == null) { //Still work around null session if response is committed and ignore create parameter.
                    Request jettyRequest = (Request)wrappedRequest;
                    final SessionHandler jettySessionHandler = jettyRequest.getSessionHandler();
                    // Without a SessionHandler no session can be built by hand, so this fails
                    // loudly instead of returning null.
                    if (jettySessionHandler == null)
                        throw new IllegalStateException("No SessionHandler");

                    // The new session is created for this wrapper, and setSession then attaches it
                    // to the Jetty request so later lookups find it.
                    final HttpSession newSession = jettySessionHandler.newHttpSession(this);
                    jettyRequest.setSession(newSession);

                    //setRequestedSessionId to avoid portlet session using previous sessionId on new session creation.
                    jettyRequest.setRequestedSessionId(newSession.getId());
                    return newSession;
                }
                return session;
            }
        } else if (wrappedRequest instanceof HttpServletRequestWrapper) {
            // The Jetty Request may sit several wrappers deep; null means none was found, and then
            // the normal path at the end is used.
            Request jettyRequest = getJettyRequest((HttpServletRequestWrapper)wrappedRequest);
            if (jettyRequest != null && jettyRequest.getResponse().isCommitted() ) {
                final HttpSession session = super.getSession(false);
                if (session == null) {
                    //Still work around null session if response is committed and ignore create parameter.
                    final SessionHandler jettySessionHandler = jettyRequest.getSessionHandler();
                    if (jettySessionHandler == null)
                        throw new IllegalStateException("No SessionHandler");

                    final HttpSession newSession = jettySessionHandler.newHttpSession(this);
                    jettyRequest.setSession(newSession);

                    //setRequestedSessionId to avoid portlet session using previous sessionId on new session creation.
                    jettyRequest.setRequestedSessionId(newSession.getId());
                    return newSession;
                }
                return session;
            }
        }

        // Reached when the response is not committed or no Jetty Request is reachable.
        return super.getSession(create);
    }

    @Override
    public String changeSessionId(){
        // After the id changes, the requested session id on the Jetty request is updated so later
        // lookups match the new id.
        final String changedId = super.changeSessionId();
        if (wrappedRequest instanceof Request){
            ((Request)wrappedRequest).setRequestedSessionId(changedId);
        } else if (wrappedRequest instanceof HttpServletRequestWrapper){
            Request unwrappedReq = getJettyRequest((HttpServletRequestWrapper)wrappedRequest);
            if (unwrappedReq != null) {
                unwrappedReq.setRequestedSessionId(changedId);
            }
        }
        return changedId;
    }


    /**
     * Recursively get the Jetty request from the current HttpServletRequest which may be nested
     *
     * @param wrappedRequest
     *            the current processed HttpServletRequest
     * @return jetty Request instance, or null if none is found
     */
    private Request getJettyRequest(HttpServletRequestWrapper wrappedRequest) {
        // Walks the wrapper chain one level per call, and stops at the first Jetty Request or at a
        // request that is not a wrapper.
        if (wrappedRequest.getRequest() instanceof Request){
            return (Request) wrappedRequest.getRequest();
        } else if (wrappedRequest.getRequest() instanceof HttpServletRequestWrapper){
            HttpServletRequestWrapper wRequest = (HttpServletRequestWrapper) wrappedRequest.getRequest();
            return getJettyRequest(wRequest);
        }

        return null;
    }


    /**
     * Copies every parameter into a Jetty MultiMap, keeping all values for each name.
     */
    public MultiMap<String> getParameterMultiMap() {
        MultiMap<String> params = new MultiMap<String>();
        Iterator<Map.Entry<String,String[]>> i = this.getParameterMap().entrySet().iterator();
        while (i.hasNext()) {
            Map.Entry<String,String[]> entry = i.next();
            Object value = entry.getValue();
            if (value instanceof String[])
                params.addValues(entry.getKey(),(String[])value);
            else
                params.add(entry.getKey(),(String)value);
        }
        return params;
    }


    /**
     * Keeps only the first value of each parameter; for example a=1&a=2 becomes a=1.
     */
    public Map<String,String> getParameters() {
        Map<String,String> params = new HashMap<String,String>();
        Iterator<Map.Entry<String,String[]>> i = this.getParameterMap().entrySet().iterator();
        while (i.hasNext()) {
            Map.Entry<String,String[]> entry = i.next();
            Object value = entry.getValue();
            if (value instanceof String[]) {
                String[] valueArray = (String[])value;
                // Assumes each value array has at least one element.
                params.put(entry.getKey(), valueArray[0]);
            } else {
                params.put(entry.getKey(),(String)value);
            }
        }
        return params;
    }
}
