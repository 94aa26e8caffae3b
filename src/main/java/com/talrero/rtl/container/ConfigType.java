/*
 * Config kinds, each mapped to a lower-case directory string.
 */
package com.talrero.rtl.container;

public enum ConfigType {

    ASSETS_CFG("assets_cfg"),
    CLUSTER_CFG("cluster_cfg"),
    INSTANCE_CFG("instance_cfg"),
    JVM_CFG("jvm_cfg"),
    PROFILE_CFG("profile_cfg");

    private String dir;

    private ConfigType(String dir) {
        this.dir = dir;
    }

    /**
     * Yields that string, e.g. "jvm_cfg" for JVM_CFG, instead of the constant's name.
     */
    @Override
    public String toString() {
        return dir;
    }
}
