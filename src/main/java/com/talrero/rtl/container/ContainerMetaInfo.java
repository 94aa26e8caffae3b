/*
 * Detects a containerised install by a ".container" marker file under the portal home; when
 * present, its properties are loaded and the apps, configs, data and logs volume paths are read
 * from them. Properties changed through getProps are written back to that marker by persist.
 */
package com.talrero.rtl.container;

import com.talrero.portal.system.PortalSystem;

import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Optional;
import java.util.Properties;

public class ContainerMetaInfo {

    private Path appsVolume;
    private Path configsVolume;
    private boolean container;
    private Path dataVolume;
    private Path logsVolume;
    private Path marker;
    private Properties props = new Properties();

    public ContainerMetaInfo() throws IOException {
        // A null PORTAL_HOME leaves marker null, so no container is reported and every volume
        // stays null.
        this.marker = Optional.ofNullable(PortalSystem.PORTAL_HOME).map(home -> Paths.get(home).resolve(".container")).orElse(null);
        if (marker != null && Files.exists(marker, LinkOption.NOFOLLOW_LINKS)) {
            container = true;
            try (InputStream is = Files.newInputStream(marker)) {
                props.load(is);
            }
            appsVolume = parseVolume("apps");
            configsVolume = parseVolume("configs");
            dataVolume = parseVolume("data");
            logsVolume = parseVolume("logs");
        }
    }

    public Path getAppsVolume() {
        return appsVolume;
    }

    public Path getConfigsVolume() {
        return configsVolume;
    }

    public Path getDataVolume() {
        return dataVolume;
    }

    public Path getLogsVolume() {
        return logsVolume;
    }

    public Properties getProps() {
        return props;
    }

    public boolean isContainer() {
        return container;
    }

    /**
     * Does nothing outside a container; otherwise it overwrites the marker in UTF-8 with the
     * current properties.
     */
    public void persist() throws IOException {
        if (container) {
            try (Writer out = Files.newBufferedWriter(marker, StandardCharsets.UTF_8)) {
                props.store(out, null);
            }
        }
    }

    /**
     * Reads property "vol.<key>", e.g. "vol.logs" for key "logs"; an absent property gives a null
     * path.
     */
    private Path parseVolume(String key) {
        return Optional.ofNullable(props.getProperty(String.format("vol.%s", key))).map(value -> Paths.get(value)).orElse(null);
    }
}
