package com.talrero.portal.it;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.junit.runners.Suite;
import org.junit.runners.Suite.SuiteClasses;

/**
 * Starts the server once from the install layout, as the README does, runs each area's checks against it, and
 * stops it with the launcher's stop argument last. Each *Checks class is one area's jobs over HTTP.
 */
@RunWith(Suite.class)
@SuiteClasses({FrontEndChecks.class, WebServicesChecks.class, InstallChecks.class, DirectoryChecks.class, TaskChecks.class, PortalObjectsChecks.class, PortletChecks.class, MailChecks.class, StopChecks.class, ContainerStartChecks.class})
public class ServerStartIT {

    // Runs once before the first class of the suite, so each checks class below starts with the
    // server already up.
    @BeforeClass
    public static void startServer() throws Exception {
        PortalServer.start();
    }
}
