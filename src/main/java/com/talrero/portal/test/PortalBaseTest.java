package com.talrero.portal.test;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.biz.IBizPolicyManager;
import com.talrero.portal.bizPolicy.command.ICommandManager;
import com.talrero.portal.bizPolicy.impl.ContextFactory;
import com.talrero.portal.system.PortalSystem;

import junit.framework.TestCase;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base for tests that run against the portal in the same VM. The first setUp starts the portal
 * (in library mode unless com.talrero.library.mode is already set) when none is running yet; it
 * stays up for the tests that follow and is shut down when the VM exits.
 */
public abstract class PortalBaseTest extends TestCase
{
    public static final String LIBRARY_MODE = "com.talrero.library.mode";

    /**
     * Seconds to wait for the portal to reach the ready state.
     */
    public static final String STARTUP_TIMEOUT = "portal.test.startup.timeout";

    private static final long DEFAULT_STARTUP_TIMEOUT = 600;

    private static final Logger logger = LoggerFactory.getLogger(PortalBaseTest.class);

    private static boolean s_startedHere = false;

    public PortalBaseTest(String name)
    {
        super(name);
    }

    protected void setUp() throws Exception
    {
        super.setUp();
        startPortal();
    }

    /**
     * Starts the portal if no portal system exists yet, then waits until it is ready.
     */
    protected static synchronized void startPortal() throws Exception
    {
        // Only the first test in a VM starts the portal; later tests only wait below until it is
        // ready.
        if (PortalSystem.getPortalSystem() == null)
        {
            // A library mode already given on the command line is kept.
            if (System.getProperty(LIBRARY_MODE) == null)
            {
                System.setProperty(LIBRARY_MODE, "true");
            }
            logger.info("Starting the portal for the tests");
            PortalSystem.doStartup(null);

            // Only one shutdown hook is ever added, even if the portal is started again later. At
            // exit the hook stops whatever portal exists then.
            if (!s_startedHere)
            {
                s_startedHere = true;
                Runtime.getRuntime().addShutdownHook(new Thread("Portal test shutdown")
                {
                    public void run()
                    {
                        PortalSystem portalSystem = PortalSystem.getPortalSystem();
                        if (portalSystem != null)
                        {
                            portalSystem.shutdown();
                        }
                    }
                });
            }
        }

        // The timeout is in seconds. For example, -Dportal.test.startup.timeout=120 puts the
        // deadline 120000 ms ahead. Without the property the wait is 600 s.
        long timeout = Long.getLong(STARTUP_TIMEOUT, DEFAULT_STARTUP_TIMEOUT).longValue();
        long deadline = System.currentTimeMillis() + timeout * 1000L;
        while (!PortalSystem.isReady())
        {
            if (System.currentTimeMillis() > deadline)
            {
                fail("portal not ready after " + timeout + " seconds, state = " + PortalSystem.getState());
            }
            // The ready state is polled every 100 ms.
            Thread.sleep(100);
        }
    }

    protected IContext acquireAdminContext() throws PortalException
    {
        return ContextFactory.acquireAdminContext();
    }

    protected ICommandManager getCommandManager()
    {
        return PortalSystem.getComponentProvider(ICommandManager.class);
    }

    protected IBizPolicyManager getBizPolicyManager()
    {
        return PortalSystem.getComponentProvider(IBizPolicyManager.class);
    }
}
