/*
 * Carries the parsed command line for ConfigManager: the verb, the configuration file name,
 * whether -tempLock was given, and an optional target folder.
 */
package com.talrero.portal.system.config;

import java.nio.file.Path;

class ConfigBean {
    private ConfigVerbs verb;
    private String file;
    private boolean lock = false;
    /**
     * Stays null unless a valid -targetDir was parsed, and null selects the default configuration
     * folder.
     */
    private Path dirToFile = null;
    
    public Path getDirToFile() {
        return dirToFile;
    }
    public void setDirToFile(Path dirToFile) {
        this.dirToFile = dirToFile;
    }
    public ConfigVerbs getVerb() {
        return verb;
    }
    public String getFile() {
        return file;
    }
    public boolean isLock() {
        return lock;
    }
    public ConfigBean(ConfigVerbs verb, String file, boolean lock) {
        super();
        this.verb = verb;
        this.file = file;
        this.lock = lock;
    }
}
