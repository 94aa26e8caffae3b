package com.talrero.portal.test.command.dir;

import com.talrero.portal.bizPolicy.biz.install.IInstallPolicy;
import com.talrero.portal.test.PortalBaseTest;
import com.talrero.rtl.util.FileUtil;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base for directory tests. Besides the running portal, it needs a test component (for example
 * the directory services the tests use), which is installed once per VM in the first setUp.
 */
public abstract class BaseDirTest extends PortalBaseTest
{
    private static final Logger logger = LoggerFactory.getLogger(BaseDirTest.class);

    /**
     * These are locations already handled in this VM, shared by every subclass.
     */
    private static final Set<String> s_installedComponents = new HashSet<String>();

    protected String m_componentLocation;

    public BaseDirTest(String name, String componentLocation)
    {
        super(name);
        m_componentLocation = componentLocation;
    }

    protected void setUp() throws Exception
    {
        super.setUp();
        installComponent(m_componentLocation);
    }

    /**
     * Installs the component at the location through the install policy, once per VM. A location
     * with no file behind it is skipped, leaving the tests with what the portal already holds.
     */
    protected void installComponent(String componentLocation) throws Exception
    {
        // The lock is held through the install, so a second thread waits instead of installing the
        // same component again.
        synchronized (s_installedComponents)
        {
            // A null location means the test needs no component.
            if (componentLocation == null || s_installedComponents.contains(componentLocation))
            {
                return;
            }

            if (new File(FileUtil.getRealLocation(componentLocation)).exists())
            {
                logger.info("Installing test component: [" + componentLocation + "]");
                IInstallPolicy installPolicy = (IInstallPolicy)getBizPolicyManager().getBizPolicy("install");
                installPolicy.installComponent(acquireAdminContext(), componentLocation);
            }
            else
            {
                logger.warn("Test component not found, using the portal as it is: [" + componentLocation + "]");
            }
            // The location is recorded even when its file is missing, so the warning is logged
            // once. If the install throws, nothing is recorded and the next setUp tries again.
            s_installedComponents.add(componentLocation);
        }
    }
}
