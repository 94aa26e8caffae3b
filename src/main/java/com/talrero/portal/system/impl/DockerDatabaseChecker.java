/*
 * Standalone entry point that checks the database before a server starts. It boots the global
 * provider in library mode, sets up the database locators, points portal.jar at the server bundle
 * and loads the build version. It then verifies database state and component level, and runs the
 * DB integrity check. The process exits with the check's code when that code is nonzero, with 1 on
 * any throwable, and with 0 otherwise. TestDBPhaseProvider only re-declares protected
 * ClusterPhaseProvider steps so that main, in this package, can call them.
 */
package com.talrero.portal.system.impl;

import com.talrero.portal.service.global.impl.GlobalProvider;
import com.talrero.portal.system.IComponentProvider;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.IInitializable;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.portal.system.init.impl.ClusterPhaseProvider;

import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

public class DockerDatabaseChecker {

    static class TestDBPhaseProvider extends ClusterPhaseProvider {

        @Override
        protected void checkDBComponentLevel() throws InitializationException {
            super.checkDBComponentLevel();
        }

        @Override
        protected void initializeDatabaseConfigLocator() throws InitializationException {
            super.initializeDatabaseConfigLocator();
        }

        @Override
        protected void initializeLocator() throws IOException {
            super.initializeLocator();
        }

        @Override
        protected void verifyDatabaseState() throws InitializationException {
            super.verifyDatabaseState();
        }
    }

    public static void main(String[] args) {
        try {
            System.setProperty("com.talrero.library.mode", Boolean.toString(true));
            IComponentProvider glob = new GlobalProvider();
            glob.init(
                    new SimpleComponentData(Collections.singletonMap("configFile", "class:/mws-config/global.xml"), null),
                    null);

            PortalSystem.addComponentProvider("global", glob);

            System.out.println("Trying to establish db connection.");
            TestDBPhaseProvider testProv = new TestDBPhaseProvider();

            // The locators are set up before portal.jar and BuildVersion, and the database checks
            // come after them in this order.
            testProv.initializeLocator();
            testProv.initializeDatabaseConfigLocator();
            // The install directory is the parent of portal home.
            Path installDir = Paths.get(PortalSystem.PORTAL_HOME).getParent();

            // Prefers a server jar from the mws-patch repository. orElse runs the mws-main search
            // in every case, but its result is used only when mws-patch has no match.
            String mwsBundle = Optional.ofNullable(findMWSBundle(installDir, "mws-patch"))
                                       .orElse(findMWSBundle(installDir, "mws-main"))
                                       .toString();
            // portal.jar must be set before BuildVersion.init runs below.
            System.setProperty("portal.jar", mwsBundle);

            IInitializable bv = new BuildVersion();
            bv.init(
                    new SimpleComponentData(Collections.singletonMap("configFile", "config:/buildVersion.xml"), null),
                    null);

            testProv.verifyDatabaseState();
            testProv.checkDBComponentLevel();

            DbIntegrityCheckLauncher launcher = new DbIntegrityCheckLauncher();
            // Uses an empty config. The check runs only if BuildVersion now reports an initialized
            // install; otherwise the code stays 0 and the process exits with 0.
            launcher.init(new SimpleComponentData(Collections.emptyMap(), null), null);
            int exitCode = launcher.getReturnCode();

            if (exitCode != 0) {
                System.out.println("DB integrity check FAILED.");
                System.exit(exitCode);
            }
        } catch (Throwable e) {
            System.out.println(e.getMessage());
            e.printStackTrace();
            System.exit(1);
        }

        System.exit(0);
    }

    /**
     * Returns the first com.talrero.caf.server_*.jar under
     * <install>/common/runtime/bundles/<repo>/eclipse/plugins, or null when that folder is missing
     * or has no match. Directory streams are not sorted, so with several matches the pick does not
     * depend on version.
     */
    private static Path findMWSBundle(Path installDir, String repoName) throws IOException {
        List<Path> candidates = new ArrayList<>();
        Path toSearch = installDir.resolve("common/runtime/bundles")
                                  .resolve(repoName)
                                  .resolve("eclipse/plugins");
        // With NOFOLLOW_LINKS, a symbolic link at the plugins path is checked itself rather than
        // its target.
        if (Files.exists(toSearch, LinkOption.NOFOLLOW_LINKS)) {
            try (DirectoryStream<Path> dirStream = Files.newDirectoryStream(toSearch, "com.talrero.caf.server_*.jar")) {
                dirStream.forEach(candidates::add);
            }
        }
        return candidates.isEmpty() ? null : candidates.get(0);
    }
}
