/*
 * Checks that PortalSessionBasedAXSRFTVendingMachine hands out a token only for the portal request
 * stored in thread-local storage under CURRENT_REQUEST, and only when the requested user matches
 * that request's remote user. A token produced by user name equals the one produced from the
 * request itself. It is accepted for that request but not for a fresh session of the same user, so
 * it lives in the session.
 */
package com.talrero.portal.framework.dispatch.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.junit.After;
import org.junit.Test;

import com.talrero.rtl.util.ThreadUtil;

/** Session tokens handed out for the portal request being served on this thread. */
public class PortalSessionBasedAXSRFTVendingMachineTest {

    private static final String CURRENT_REQUEST = "porta.servlet.currentRequest";

    @After
    public void clear() {
        // The stored request stays on this thread until it is removed, so clearing it keeps it out
        // of later tests that run on the same thread.
        ThreadUtil.removeThreadLocalStorage(CURRENT_REQUEST);
    }

    /** A request whose session keeps its attributes. */
    private static HttpServletRequest requestWithSession(String user) {
        Map<String, Object> attrs = new HashMap<String, Object>();
        // The session is backed by attrs, so a token the machine sets can be read back by a later
        // call on the same session.
        HttpSession session = (HttpSession) Proxy.newProxyInstance(HttpSession.class.getClassLoader(),
                new Class<?>[] { HttpSession.class }, (p, m, a) -> {
                    if (m.getName().equals("setAttribute"))
                        return attrs.put((String) a[0], a[1]);
                    return m.getName().equals("getAttribute") ? attrs.get(a[0]) : null;
                });
        Map<String, Object> req = new HashMap<String, Object>();
        req.put("getSession", session);
        req.put("getRemoteUser", user);
        return AXSRFTDispatchUtilsTest.fake(HttpServletRequest.class, req);
    }

    @Test
    public void tokenForAUserComesFromTheCurrentPortalRequestSession() {
        PortalSessionBasedAXSRFTVendingMachine machine = new PortalSessionBasedAXSRFTVendingMachine();
        // With no current request on the thread yet, no token is produced.
        assertNull(machine.produceToken("alice"));

        HttpServletRequest alice = requestWithSession("alice");
        ThreadUtil.putThreadLocalStorage(CURRENT_REQUEST, alice);

        String token = machine.produceToken("alice");
        assertNotNull(token);
        assertEquals(token, machine.produceToken(alice));
        assertTrue(machine.acceptToken(alice, token));
        // Bob is not the current request's remote user, so he gets no token. A new request for
        // alice brings an empty session, which holds no token to match.
        assertNull(machine.produceToken("bob"));
        assertFalse(machine.acceptToken(requestWithSession("alice"), token));
    }
}
