/*
 * Checks that EndpointsConfiguration.init reads ports from install/portparams/portparams.xml and
 * keeps each port's preset value when its entry is empty or not a number. The file is written into
 * a temporary folder, and portal.home is pointed at a subfolder of it. The system property is put
 * back after the test.
 */
package com.talrero.portal.system.impl;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Ports read from install/portparams/portparams.xml next to portal.home. */
public class EndpointsConfigurationTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The value is captured when the test instance is built. Afterwards it is restored, or the
     * property is cleared if it was unset.
     */
    private final String portalHome = System.getProperty("portal.home");

    @After
    public void restorePortalHome() {
        if (portalHome == null)
            System.clearProperty("portal.home");
        else
            System.setProperty("portal.home", portalHome);
    }

    @Test
    public void unreadablePortValueKeepsThatPortsDefault() throws Exception {
        // The file sits under the temporary root, while portal.home below is root/portal. So
        // install is looked for next to portal.home, not inside it.
        File portParams = new File(tmp.getRoot(), "install/portparams/portparams.xml");
        portParams.getParentFile().mkdirs();
        Files.write(portParams.toPath(), ("<properties><entry key=\"MwSPort\"></entry>"
                + "<entry key=\"ISPort\">6666</entry><entry key=\"BrokerServerPort\">none</entry></properties>")
                .getBytes(StandardCharsets.UTF_8));
        System.setProperty("portal.home", tmp.newFolder("portal").getPath());
        // These presets are what the parse either keeps or replaces: the empty MwSPort keeps 8585,
        // ISPort 6666 replaces 5555, and "none" keeps 0 for the broker.
        EndpointsConfiguration.MWS_PORT = 8585;
        EndpointsConfiguration.IS_PORT = 5555;
        EndpointsConfiguration.BROKER_PORT = 0;

        EndpointsConfiguration.init();

        assertEquals(8585, EndpointsConfiguration.getMwsPort());
        assertEquals(6666, EndpointsConfiguration.getISPort());
        assertEquals(0, EndpointsConfiguration.getBrokerPort());
    }
}
