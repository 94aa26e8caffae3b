/*
 * Exercises AXSRFTDispatchUtils.checkToken against a real PortalSecretBasedAXSRFTVendingMachine
 * that each test installs in AXSRFTVendingMachineFactory and removes afterwards. Requests,
 * sessions, responses and components are proxies built by fake from maps keyed by method name.
 * Each test therefore states just the user in the session's auth info, the container's remote
 * user, and the token carried as a request attribute or parameter. A rejection counts only if it
 * raises PortalException and adds the response header axsrftTokenInvalid with value "true", which
 * the shared response proxy records in headers.
 */
package com.talrero.portal.framework.dispatch.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Constructor;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.talrero.caf.faces.render.xsrf.AXSRFTVendingMachineFactory;
import com.talrero.portal.PortalException;
import com.talrero.portal.framework.auth.AuthInfo;
import com.talrero.portal.framework.portlet.beans.PortletControllerBean;
import com.talrero.portal.service.portlet.IPortletBean;
import com.talrero.portal.system.IComponent;
import com.talrero.portal.system.IComponentData;

/** Command requests to components flagged "axsrft" must carry a token issued to the session's user. */
public class AXSRFTDispatchUtilsTest {

    private PortalSecretBasedAXSRFTVendingMachine machine;
    /**
     * Filled by the response proxy: each addHeader call lands here under "header:" plus the header
     * name. It is cleared before each expected rejection.
     */
    private final Map<String, String> headers = new HashMap<String, String>();
    private HttpServletResponse response;

    /** An interface object answering by method name from the map (null / false / 0 otherwise). */
    @SuppressWarnings("unchecked")
    static <T> T fake(Class<T> type, Map<String, Object> answers) {
        // addHeader is written back into the answers map as "header:<name>", so a test can read
        // what the code under test added.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (p, m, args) -> {
            if (m.getName().equals("addHeader"))
                return answers.put("header:" + args[0], args[1]);
            // A single String argument makes the key more specific. For example,
            // getAttribute("authInfo") is looked up first as "getAttribute:authInfo" and then as
            // plain "getAttribute". Calls with no arguments, or with a non-String argument such as
            // getSession(boolean), use just the method name.
            Object key = args != null && args.length == 1 && args[0] instanceof String ? m.getName() + ":" + args[0] : m.getName();
            Object a = answers.containsKey(key) ? answers.get(key) : answers.get(m.getName());
            // Primitive boolean and int returns need a non-null value, because a proxy returning
            // null for a primitive return type throws NullPointerException.
            if (a == null && m.getReturnType() == boolean.class)
                return false;
            if (a == null && m.getReturnType() == int.class)
                return 0;
            return a;
        });
    }

    /** The auth info the portal's auth manager keeps in the session (its class is package private). */
    private static AuthInfo authInfo(String user) throws Exception {
        // The constructor takes four Strings: the user, a password, null, and the type "forms".
        Constructor<?> c = Class.forName("com.talrero.portal.framework.auth.impl.AuthInfoImpl")
                .getDeclaredConstructor(String.class, String.class, String.class, String.class);
        c.setAccessible(true);
        return (AuthInfo) c.newInstance(user, "pw", null, "forms");
    }

    private static HttpServletRequest request(String sessionUser, String remoteUser, Object attr, String param) throws Exception {
        Map<String, Object> session = new HashMap<String, Object>();
        // With a null sessionUser the session holds no auth info, so getRemoteUser is the only
        // source of a user.
        if (sessionUser != null)
            session.put("getAttribute:authInfo", authInfo(sessionUser));
        Map<String, Object> req = new HashMap<String, Object>();
        req.put("getSession", fake(HttpSession.class, session));
        req.put("getRemoteUser", remoteUser);
        // The token can come from the request attribute or from the parameter, both named axsrft;
        // null for either means that source is absent.
        req.put("getAttribute:axsrft", attr);
        req.put("getParameter:axsrft", param);
        return fake(HttpServletRequest.class, req);
    }

    private static IComponent component(Object axsrft) {
        // A null value leaves the properties without an axsrft entry, the case of a component that
        // never asks for token checks.
        Map<String, Object> props = axsrft == null ? Collections.<String, Object>emptyMap()
                : Collections.<String, Object>singletonMap("axsrft", axsrft);
        IComponentData data = fake(IComponentData.class, Collections.<String, Object>singletonMap("getProperties", props));
        return fake(IComponent.class, Collections.<String, Object>singletonMap("getComponentData", data));
    }

    @Before
    public void useThePortalMachine() {
        machine = new PortalSecretBasedAXSRFTVendingMachine();
        // The factory holds the machine globally, so it must be set before checkToken runs and
        // cleared in reset to keep tests independent.
        AXSRFTVendingMachineFactory.setUnit(machine);
        // The anonymous map's put redirects every write into headers, so the addHeader answers
        // from fake end up there. All other response methods see an empty map and get null, false
        // or 0.
        response = fake(HttpServletResponse.class, new HashMap<String, Object>() {
            @Override public Object put(String k, Object v) { headers.put(k, (String) v); return null; }
        });
    }

    @After
    public void reset() {
        AXSRFTVendingMachineFactory.setUnit(null);
    }

    private void assertRejected(HttpServletRequest request, IComponent component) {
        headers.clear();
        try {
            AXSRFTDispatchUtils.checkToken(request, response, component);
            fail("token accepted");
        } catch (PortalException expected) {
            // Both the exception and this header must be present for a rejection to count.
            assertEquals("true", headers.get("header:axsrftTokenInvalid"));
        }
    }

    @Test
    public void tokenOfTheSessionUserPassesAndAnotherUsersTokenIsRejected() throws Exception {
        // The token is issued for alice's request, whose session auth info names alice.
        String aliceToken = machine.produceToken(request("alice", null, null, null));

        AXSRFTDispatchUtils.checkToken(request("alice", null, null, aliceToken), response, component("true"));
        // A passing check adds no header.
        assertTrue(headers.isEmpty());

        // The same token from bob's session fails, because the token is bound to the user it was
        // issued for.
        assertRejected(request("bob", null, null, aliceToken), component("true"));
    }

    @Test
    public void missingTokenFailsOnlyForComponentsThatAskForIt() throws Exception {
        // Without the property, or with the string "false", no token is needed. A Boolean.TRUE
        // value demands one just as the string "true" does.
        AXSRFTDispatchUtils.checkToken(request("alice", null, null, null), response, component(null));
        AXSRFTDispatchUtils.checkToken(request("alice", null, null, null), response, component("false"));

        assertRejected(request("alice", null, null, null), component(Boolean.TRUE));
    }

    @Test
    public void tokenInRequestAttributeWinsOverParameter() throws Exception {
        String token = machine.produceToken(request("alice", null, null, null));

        // A non-empty attribute is used even when the parameter holds a made-up value. An empty
        // attribute falls back to the parameter.
        AXSRFTDispatchUtils.checkToken(request("alice", null, token, "0.forged"), response, component("true"));
        AXSRFTDispatchUtils.checkToken(request("alice", null, "", token), response, component("true"));

        // The made-up value in the attribute is the one checked, and it is rejected even though
        // the parameter carries a valid token.
        assertRejected(request("alice", null, "0.forged", token), component("true"));
    }

    @Test
    public void withoutAuthInfoTheContainerUserOwnsTheToken() throws Exception {
        // The session has no auth info, so the token is issued to the remote user carol.
        String token = machine.produceToken(request(null, "carol", null, null));

        assertTrue(machine.acceptToken(request(null, "carol", null, null), token));
        // Once auth info exists it decides the user: carol's session accepts the token although
        // the container reports someoneElse. Dave, with no auth info, is refused.
        assertTrue(machine.acceptToken(request("carol", "someoneElse", null, null), token));
        assertFalse(machine.acceptToken(request(null, "dave", null, null), token));
    }

    @Test
    public void portletBeanWithoutRequestedMethodNeedsNoToken() throws Exception {
        // A fresh PortletControllerBean serves as the controller. Neither this bean nor a null
        // bean triggers a token check, so requests carrying no token pass.
        IPortletBean bean = fake(IPortletBean.class,
                Collections.<String, Object>singletonMap("getControllerBean", new PortletControllerBean()));

        AXSRFTDispatchUtils.checkToken(request("alice", null, null, null), response, bean);
        AXSRFTDispatchUtils.checkToken(request("alice", null, null, null), response, (IPortletBean) null);
    }
}
