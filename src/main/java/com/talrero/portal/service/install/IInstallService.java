/*
 * Describes one installable unit: install and uninstall both take a base directory and a
 * string-keyed attribute map, and either may fail with PortalException.
 */
package com.talrero.portal.service.install;

import com.talrero.portal.PortalException;
import com.talrero.portal.system.IComponent;

import java.util.Map;

public interface IInstallService extends IComponent
{
    public static final String PROPERTY_CONFIG_FILE = "configFile";
    
    void install(String baseDir, Map<String,Object> attributes)
                            throws PortalException;

    void uninstall(String baseDir, Map<String,Object> attributes)
                            throws PortalException;
}
