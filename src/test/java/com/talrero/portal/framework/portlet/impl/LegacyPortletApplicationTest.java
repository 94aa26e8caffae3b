package com.talrero.portal.framework.portlet.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.talrero.portal.framework.portletcontainer.IPortletRequestData;
import com.talrero.portal.framework.portletcontainer.portletapi.impl.PortletPreferencesImpl;
import com.talrero.rtl.util.ObjectUtil;

import java.lang.reflect.Proxy;

import javax.portlet.PortletPreferences;

import org.junit.Test;
import org.objenesis.ObjenesisStd;

/** Preferences that travel with the client as serialized portlet state. */
public class LegacyPortletApplicationTest
{
    /** Preferences of a class the legacy container never writes into the state. */
    static class OtherPreferences extends PortletPreferencesImpl
    {
        private static final long serialVersionUID = 1L;

        OtherPreferences()
        {
            super(null, null, null, null);
        }
    }

    /** The preferences of the window built for a request whose state is saved on the client. */
    private static PortletPreferences preferencesFromState(Object savedPreferences)
    {
        final byte[] state = ObjectUtil.save(savedPreferences);
        IPortletRequestData requestData = (IPortletRequestData) Proxy.newProxyInstance(
            IPortletRequestData.class.getClassLoader(), new Class<?>[] { IPortletRequestData.class },
            (proxy, m, args) -> "isStateSaveOnClient".equals(m.getName()) ? Boolean.TRUE
                : "getPortletState".equals(m.getName()) ? state : null);
        // the portlet descriptor the constructor looks up plays no part here
        LegacyPortletApplication app = new ObjenesisStd().newInstance(LegacyPortletApplication.class);
        return app.getPortletWindow(requestData).getPortletPrefs();
    }

    @Test
    public void clientStateReadsBackOnlyThePreferencesTheContainerWrites() throws Exception
    {
        LegacyPortletPreferences saved = new LegacyPortletPreferences(null, null, null, null);
        saved.setValue("color", "blue");
        saved.setValues("sizes", new String[] { "s", "m" });
        OtherPreferences other = new OtherPreferences();
        other.setValue("color", "red");

        PortletPreferences read = preferencesFromState(saved);
        assertEquals("blue", read.getValue("color", null));
        assertEquals("m", read.getValues("sizes", null)[1]);
        assertNull(preferencesFromState(other));
    }
}
