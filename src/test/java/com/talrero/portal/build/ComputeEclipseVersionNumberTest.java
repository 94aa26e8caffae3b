/*
 * Checks the buildNumber property set by ComputeEclipseVersionNumber. A version with more than
 * four dot-separated parts is cut to its first four, and one with four or fewer parts gives the
 * default, which is 6.2 unless another is given. With no build version at all the result is
 * 6.2.0.0.
 */
package com.talrero.portal.build;

import static org.junit.Assert.assertEquals;

import org.apache.tools.ant.Project;
import org.junit.Test;

public class ComputeEclipseVersionNumberTest {

    private static String run(String buildVersion, String defaultVersion) {
        Project p = new Project();
        p.init();
        ComputeEclipseVersionNumber t = new ComputeEclipseVersionNumber();
        t.setProject(p);
        if (buildVersion != null) {
            t.setBuildVersion(buildVersion);
        }
        if (defaultVersion != null) {
            t.setDefaultVersionNumber(defaultVersion);
        }
        t.execute();
        return p.getProperty("buildNumber");
    }

    @Test
    public void keepsFirstFourPartsOfLongVersion() {
        assertEquals("10.15.0.7", run("10.15.0.7.1234", null));
        assertEquals("6.2.0.0", run(null, null));
    }

    @Test
    public void shortVersionGivesDefault() {
        // Exactly four parts already counts as short.
        assertEquals("6.2", run("10.15.0.7", null));
        assertEquals("9.9", run("10.15", "9.9"));
    }
}
