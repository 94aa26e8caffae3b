/*
 * Runs a wizard bean one step forward and back within a single request, with no portal behind it.
 * A proxy controller keeps properties in a map the test can read. It also records each layout
 * change, so the test sees both the layout the wizard moves to and the flow path it saves.
 */
package com.talrero.portal.framework.portlet.beans;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talrero.portal.service.portlet.IPortletControllerBean;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/** Back navigation of a wizard within one request. */
public class JspWizardPortletBeanTest
{
    /** A wizard on layout "one" that moves to layout "two", with a controller that keeps properties. */
    static class Wizard extends JspWizardPortletBean
    {
        private static final long serialVersionUID = 1L;

        /**
         * This map is the controller's property store, so the test can check what the wizard
         * saved.
         */
        final Map<String, Object> controllerProps = new HashMap<String, Object>();

        String layout = "one";

        /**
         * getProperty reads from the same map setProperty writes, so the wizard reads back its own
         * writes; all other calls return null.
         */
        private final IPortletControllerBean controller = (IPortletControllerBean) Proxy.newProxyInstance(
            IPortletControllerBean.class.getClassLoader(), new Class<?>[] { IPortletControllerBean.class },
            (proxy, m, args) -> {
                if ("setProperty".equals(m.getName()))
                    controllerProps.put((String) args[0], args[1]);
                else if ("getProperty".equals(m.getName()))
                    return controllerProps.get(args[0]);
                else if ("setLayout".equals(m.getName()))
                    layout = (String) args[0];
                return null;
            });

        @Override
        public IPortletControllerBean getControllerBean()
        {
            return controller;
        }

        @Override
        public String getLayout()
        {
            return layout;
        }

        @Override
        protected String onNext()
        {
            return "two";
        }

        @Override
        protected boolean isPrePCAPortlet()
        {
            return false;
        }
    }

    @Test
    public void nextKeepsThePathForBackAndSavesItWhole() throws Exception
    {
        Wizard wizard = new Wizard();

        wizard.next();

        assertEquals("two", wizard.layout);
        assertTrue(wizard.hasPrev());
        // The flow path must be saved as one whole String[], not item by item; after one next it
        // holds only the starting layout.
        assertArrayEquals(new String[] { "one" }, (String[]) wizard.controllerProps.get(JspWizardPortletBean.PROPERTY_FLOW_PATH));

        wizard.prev();

        assertEquals("one", wizard.layout);
        // prev takes "one" off the path again, leaving it empty.
        assertEquals(0, wizard.getFlowPath().size());
    }
}
