/*
 * Gives the upgrade step base class two things: the list of upgrade versions and the script
 * location for a named step. Both come from the jar that holds this class. getCafServerLocation
 * finds that jar, or falls back to a path relative to the server when the class is not loaded from
 * a jar. getUpgradeVersions opens the jar as a zip file system and takes each directory under
 * config/default/upgrade as a version. getUpgradePathScript builds a class: URI into that same
 * tree.
 */
package com.talrero.portal.bizPolicy.impl.upgrade.is;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.bizPolicy.impl.upgrade.UpgradeStep;
import com.talrero.rtl.util.FileUtil;

import java.io.IOException;
import java.net.URI;
import java.net.URL;
import java.nio.file.DirectoryStream;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class UpgradeStepIS extends UpgradeStep {

    @Override
    protected String[] getUpgradeVersions() throws IOException {

        Path cafServer = getCafServerLocation(getClass());
        List<String> versions = new ArrayList<>();

        // create zip file system
        try (FileSystem zipfs = FileSystems.newFileSystem(cafServer, null)) {

            Path configDefault = zipfs.getPath("config/default/upgrade");
            // A jar without this folder yields an empty array rather than an error.
            if (Files.exists(configDefault)) {
                try (DirectoryStream<Path> upgrade = Files.newDirectoryStream(configDefault)) {
                    for (Path upgradePath : upgrade) {
                        if (Files.isDirectory(upgradePath)) {
                            Path versionPath = upgradePath.getFileName();
                            String version = StringTools.stripLastSegment(versionPath.toString(), "/");
                            versions.add(version);
                        }
                    }
                }
            }

        }

        return versions.toArray(new String[versions.size()]);
    }

    private static final String CAF_SERVER_JAR_NAME = "wm-caf-server.jar";

    private static Path getCafServerLocation(Class<?> clazz) throws IOException {

        // Get location of wm-caf-server.jar
        URL resource = clazz.getClassLoader().getResource(clazz.getName().replace('.', '/') + ".class");

        if (resource.getProtocol().equals("jar")) {
            // For example, getFile returns "file:/x/wm-caf-server.jar!/com/…/UpgradeStepIS.class",
            // and the text before '!' leaves "file:/x/wm-caf-server.jar" as the jar URI.
            URI uri = URI.create(resource.getFile().substring(0, resource.getFile().indexOf('!')));
            return Paths.get(uri);
        } else {
            // Used when the class is loaded from outside a jar; the jar is then looked up three
            // directories up, under common/lib.
            String serverDir = FileUtil.getRealLocationAtIS("../../../common/lib/" + CAF_SERVER_JAR_NAME);
            return Paths.get(serverDir).normalize();
        }
    }

    @Override
    protected String getUpgradePathScript(String stepName, String version) {
        // For example, step "migrate" and version "6200" give
        // "class:/config/default/upgrade/6200/migrate.xml".
        return MessageFormat.format("class:/config/default/upgrade/{0}/{1}.xml", version, stepName);
    }

}
