/*
 * Runs BuildVersion's main in a separate JVM on the current class path, with server.home pointing
 * at a temporary install, and checks the listing of installed fixes that it prints. layout puts
 * three archives in the deploy folder. One declares its fixes in a Bundle-UpdateInfo manifest
 * header, and two declare them in a WEB-INF/classes/update.cnf entry. The default listing must
 * show each fix once and drop any entry whose name is an unresolved placeholder.
 * -DfilterFixes=false must list every contributor together with the source it was read from.
 */
package com.talrero.portal.system.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The installed-fixes listing, run as its own program on an install layout. */
public class BuildVersionTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File deploy() throws Exception {
        File deploy = new File(tmp.getRoot(), "portal/server/default/deploy");
        deploy.mkdirs();
        return deploy;
    }

    private static void archive(File f, String bundleUpdateInfo, String updateCnf) throws Exception {
        Manifest mf = new Manifest();
        mf.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        // The symbolic name is the file name up to its first dot, so "wm_core.cdp" gives
        // "wm_core".
        mf.getMainAttributes().putValue("Bundle-SymbolicName", f.getName().replaceAll("\\..*", ""));
        if (bundleUpdateInfo != null) {
            // Written only when a value is given, so the two update.cnf archives carry no update
            // header at all.
            mf.getMainAttributes().putValue("Bundle-UpdateInfo", bundleUpdateInfo);
        }
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(f), mf)) {
            if (updateCnf != null) {
                out.putNextEntry(new ZipEntry("WEB-INF/classes/update.cnf"));
                out.write(updateCnf.getBytes(StandardCharsets.ISO_8859_1));
            }
        }
    }

    private String run(String... jvmArgs) throws Exception {
        List<String> cmd = new ArrayList<String>(Arrays.asList(
            new File(System.getProperty("java.home"), "bin/java").getPath(),
            "-cp", System.getProperty("java.class.path"),
            "-Dserver.home=" + new File(tmp.getRoot(), "portal/server/default").getPath()));
        cmd.addAll(Arrays.asList(jvmArgs));
        cmd.add("com.talrero.portal.system.impl.BuildVersion");
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        // Output is read to the end before waiting, so the child cannot stall on a full pipe, and
        // stderr is merged in so failures show what was printed.
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(p.waitFor(60, TimeUnit.SECONDS));
        // The captured output is the assertion message, so a non-zero exit shows what the program
        // printed.
        assertEquals(out, 0, p.exitValue());
        return out;
    }

    private void layout() throws Exception {
        File deploy = deploy();
        archive(new File(deploy, "wm_core.cdp"),
            "updateName=MWS_10.15_Fix3;updateProductName=MWS Core;updateProductVersion=10.15,"
            + "updateName=${fix.name};updateProductName=MWS Core", null);
        // Repeats Fix3 for the same product as the manifest entry, so filtering must merge the two
        // into one line.
        archive(new File(deploy, "wm_ui.war"), null,
            "updateName=MWS_10.15_Fix3\nupdateProductName=MWS Core\nupdateProductVersion=10.15\n");
        archive(new File(deploy, "wm_tasks.pdp"), null,
            "updateName=MWS_10.15_Fix4\nupdateProductName=MWS Tasks\n");
    }

    @Test
    public void listsEachInstalledFixOnce() throws Exception {
        layout();

        String out = run();

        assertTrue(out, out.contains(" installed updates:"));
        // With limit -1, split keeps trailing empty pieces, so the piece count minus one is the
        // exact number of occurrences: 1 here, and 2 in the unfiltered run.
        assertEquals(out, 1, out.split("MWS Core <----> MWS_10.15_Fix3", -1).length - 1);
        assertTrue(out, out.contains("MWS Tasks <----> MWS_10.15_Fix4"));
        assertFalse(out, out.contains("${fix.name}"));
    }

    @Test
    public void unfilteredListingShowsEveryContributor() throws Exception {
        layout();

        String out = run("-DfilterFixes=false");

        assertTrue(out, out.contains(" all contributors to installed updates:"));
        assertEquals(out, 2, out.split("MWS Core <----> MWS_10.15_Fix3", -1).length - 1);
        assertTrue(out, out.contains("readFrom=Manifest"));
        assertTrue(out, out.contains("readFrom=Update.cnf"));
    }

    @Test
    public void noUpdatesInstalled() throws Exception {
        deploy();

        assertTrue(run().contains("No updates are installed for "));
    }
}
