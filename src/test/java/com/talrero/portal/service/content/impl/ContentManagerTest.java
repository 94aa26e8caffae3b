/*
 * Checks that ContentManager keeps a registered content service when a later init of the same
 * service name fails. config builds a SERVICE element naming "store" and its implementation class.
 * The test registers a working one, then retries with BrokenService and expects the failure to
 * surface and the first instance to stay registered.
 */
package com.talrero.portal.service.content.impl;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.talrero.portal.system.BaseComponent;
import com.talrero.portal.system.IComponent;
import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.util.xml.XMLUtil;

import org.junit.Test;
import org.w3c.dom.Element;

/** Registration of the content services a content manager initializes. */
public class ContentManagerTest {

    /** A service whose init always fails. */
    public static class BrokenService extends BaseComponent {
        @Override
        public void init(IComponentData componentData, String phase) throws InitializationException {
            // Thrown on every init call, whatever the phase.
            throw new InitializationException(new IllegalStateException("broken config"));
        }
    }

    private static Element config(Class<?> implementation) {
        return XMLUtil.loadDocumentFromXML("<SERVICE name=\"store\"><IMPLEMENTATION>"
                + implementation.getName() + "</IMPLEMENTATION></SERVICE>").getDocumentElement();
    }

    @Test
    public void reloadWhoseInitFailsKeepsTheWorkingService() throws Exception {
        // The anonymous subclass prepares the components map before the first initComponent.
        ContentManager manager = new ContentManager() {{ initComponentsMap(); }};
        manager.initComponent(config(BaseComponent.class), "runtime");
        IComponent working = manager.getComponent("store");

        try {
            manager.initComponent(config(BrokenService.class), "runtime");
            fail("init failure not reported");
        } catch (InitializationException expected) {
        }
        // The same instance, not just an equal one.
        assertSame(working, manager.getComponent("store"));
    }
}
