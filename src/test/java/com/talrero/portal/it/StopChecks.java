package com.talrero.portal.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/** Runs last: the launcher's stop argument ends the server (job A2). */
public class StopChecks {

    @Test
    public void stopEndsTheServer() throws Exception {
        PortalServer.start();
        // shutdown is administrative: the stop tool signs in as sysadmin
        Process stop = PortalServer.launcher(Arrays.asList("-Dusername=sysadmin", "-Dpassword=manage"), "stop")
            .redirectOutput(new File(PortalServer.home(), "server/default/logs/it-stop.log")).start();
        assertTrue(stop.waitFor(2, TimeUnit.MINUTES));
        assertEquals(0, stop.exitValue());
        Process server = PortalServer.process();
        if (server != null) {
            assertTrue("server still runs after stop", server.waitFor(2, TimeUnit.MINUTES));
        }
    }
}
