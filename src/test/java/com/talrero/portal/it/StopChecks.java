package com.talrero.portal.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Runs last: the launcher's stop argument ends the server; the next start of the same layout and
 * database starts the web applications installed on the first (their bundles were started transiently).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StopChecks {

    /**
     * Methods run in name order, so this stop comes before the restart check below.
     */
    @Test
    public void stopEndsTheServer() throws Exception {
        stop();
    }

    @Test
    public void theNextStartRunsTheInstalledWarsAgain() throws Exception {
        // Starts the same layout and database again after the first test has stopped it.
        PortalServer.start();
        PortalServer.Client admin = new PortalServer.Client();
        admin.post("/", "username", "sysadmin", "password", "manage");
        for (String page : new String[] {"/portlet/wm_totpauth___totpconfiguration", "/portlet/wm_dir_gdpr___gdprconfigportlet",
            "/portlet/wm_task_orchestrator___task_orchestrator"}) {
            PortalServer.Reply shown = admin.get(page);
            // Polls every two seconds for up to three minutes until the page carries a JSF view
            // state; the assertion then reports the last reply.
            for (long until = System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(3);
                 !shown.body.contains("javax.faces.ViewState") && System.currentTimeMillis() < until; shown = admin.get(page)) {
                Thread.sleep(2000);
            }
            assertTrue(page + ": " + shown, shown.body.contains("javax.faces.ViewState"));
        }
        stop();
    }

    private static void stop() throws Exception {
        // Makes sure there is a server to stop, even when this method runs on its own.
        PortalServer.start();
        // shutdown is administrative: the stop tool signs in as sysadmin
        Process stop = PortalServer.launcher(Arrays.asList("-Dusername=sysadmin", "-Dpassword=manage"), "stop")
            .redirectOutput(new File(PortalServer.home(), "server/default/logs/it-stop.log")).start();
        // waitFor returns false on timeout, and exitValue would then throw, so the timeout is
        // asserted first.
        assertTrue(stop.waitFor(2, TimeUnit.MINUTES));
        assertEquals(0, stop.exitValue());
        Process server = PortalServer.process();
        // A null process means there is nothing here to wait on, and the wait is skipped.
        if (server != null) {
            assertTrue("server still runs after stop", server.waitFor(2, TimeUnit.MINUTES));
        }
    }
}
