/*
 * Checks that a portal request without a charset reaches the dispatch manager decoded in the JVM's
 * file.encoding. Proxies stand in for the context provider, session, request, response and
 * dispatch manager. The request proxy copies the container rule that an encoding set after a
 * parameter read is ignored. So the assertion holds only if the servlet sets the encoding before
 * reading any parameter.
 */
package com.talrero.portal.framework.impl;

import static org.junit.Assert.assertEquals;

import com.talrero.caf.common.MutableInt;
import com.talrero.portal.bizPolicy.IContextProvider;
import com.talrero.portal.framework.IDispatchManager;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.TestPortalSystem;

import java.lang.reflect.Proxy;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The request encoding a portal request is dispatched with. */
public class PortalServletTest {

    /** A fake of the given type whose methods all return the given answer. */
    private static <T> T fake(Class<T> type, final Object answer) {
        // Every method, including equals and hashCode, gets the same answer; a null answer
        // therefore suits only object or void results, since a proxy returning null for a
        // primitive type throws NullPointerException.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type },
            (proxy, m, args) -> answer));
    }

    @Before
    public void setUp() {
        // Installed before each test and removed after it, so no other test sees this fake
        // provider.
        TestPortalSystem.install(IContextProvider.class, fake(IContextProvider.class, null));
    }

    @After
    public void tearDown() {
        TestPortalSystem.uninstall(IContextProvider.class);
    }

    @Test
    public void requestWithoutCharsetIsDecodedInTheSystemEncoding() throws Exception {
        // a session that has seen a request before, so the hidden request flag is looked at
        final Object lock = new Object();
        final HttpSession session = (HttpSession) Proxy.newProxyInstance(HttpSession.class.getClassLoader(),
            new Class<?>[] { HttpSession.class }, (proxy, m, args) -> {
                if (!"getAttribute".equals(m.getName()))
                    return null;
                // The same lock instance is returned on every call, so the servlet always
                // synchronizes on one object.
                if (PortalServlet.PORTAL_SERVLET_LOCK_OBJ.equals(args[0]))
                    return lock;
                // Both counters read as a fresh MutableInt of 1 on each call, so changes the
                // servlet makes to them are not kept.
                return PortalServlet.REQUEST_ID_ATTR.equals(args[0]) || PortalServlet.PREVIOUS_REQUEST_ID_ATTR.equals(args[0])
                    ? new MutableInt(1) : null;
            });
        // as the container does, the encoding is fixed once a parameter has been read
        final String[] encoding = { null };
        final boolean[] parametersRead = { false };
        HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(HttpServletRequest.class.getClassLoader(),
            new Class<?>[] { HttpServletRequest.class }, (proxy, m, args) -> {
                switch (m.getName()) {
                case "getSession": return session;
                case "getCharacterEncoding": return encoding[0];
                case "setCharacterEncoding":
                    // Once getParameter has run, later encoding changes are dropped, as a
                    // container does.
                    if (!parametersRead[0])
                        encoding[0] = (String) args[0];
                    return null;
                case "getParameter": parametersRead[0] = true; return null;
                case "getRequestURL": return new StringBuffer("http://localhost/portal");
                default: return null;
                }
            });
        // One-element arrays let the lambdas write values that the test reads afterwards.
        final String[] dispatchedEncoding = { null };
        PortalServlet servlet = new PortalServlet() {
            private static final long serialVersionUID = 1L;

            // Reporting every phase as initialized lets service go straight to dispatch without a
            // portal startup.
            @Override
            public boolean isInitialized(int phase) {
                return true;
            }

            @Override
            public void setCurrentResource(IURI uri) {
            }
        };
        // The encoding is captured at the moment handleDispatch receives the request, which is
        // args[0].
        servlet.m_dispatchManager = (IDispatchManager) Proxy.newProxyInstance(IDispatchManager.class.getClassLoader(),
            new Class<?>[] { IDispatchManager.class }, (proxy, m, args) -> {
                if ("handleDispatch".equals(m.getName()))
                    dispatchedEncoding[0] = ((HttpServletRequest) args[0]).getCharacterEncoding();
                return null;
            });

        servlet.service(request, fake(HttpServletResponse.class, null));

        assertEquals(System.getProperty("file.encoding"), dispatchedEncoding[0]);
    }
}
