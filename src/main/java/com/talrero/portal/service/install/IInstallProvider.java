/*
 * Declares a component provider that hands out install services by type identifier, reports the
 * component type for an identifier and the host OS type; each call may fail with PortalException.
 */
package com.talrero.portal.service.install;

import com.talrero.portal.PortalException;
import com.talrero.portal.system.IComponentProvider;

import java.util.Collection;

public interface IInstallProvider extends IComponentProvider
{
    /**
     * Interface fields are implicitly public static final, so these OS identifiers are constants
     * even without the final keyword.
     */
    public static String OS_TYPE_WINDOWS = "win32";
    public static String OS_TYPE_SOLARIS = "solaris";
    public static String OS_TYPE_AIX = "aix";
    
    public static final String PROTOCOL_DEPLOYTEMP = "deploytemp:/";
    
    String getComponentType(String typeId) 
                            throws PortalException;
    IInstallService getService(String typeId)
                            throws PortalException;
    Collection<IInstallService> getServices()
                            throws PortalException;
    String getOsType()
                            throws PortalException;
}
