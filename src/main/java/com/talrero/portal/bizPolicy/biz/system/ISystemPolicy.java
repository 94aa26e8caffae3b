package com.talrero.portal.bizPolicy.biz.system;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.biz.IBizPolicy;
import com.talrero.portal.system.IComponent;
import com.talrero.portal.system.IComponentProvider;
import com.talrero.portal.system.IURI;

import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

/**
* This interface provides system level methods, among them creating the
* folders for a new user.
*
*/

public interface ISystemPolicy
        extends IBizPolicy {
    /**
    * This method is responsible for importing XML into the Portal.
    */
    List<IURI> xmlImport ( IContext context, Element sandbox, IURI root ) throws BizException;

    /**
    * This method is used for calling a portal macro.
    */
    List<IURI> xmlMacro ( IContext context, IURI root, Map<?, ?> users ) throws BizException;

    /**
    * This method creates the personalized user folders for the new user
    * logging in for the first time.
    */
    void createUserFolders ( IContext p_context ) throws BizException;

    /**
     * Imports components from the given provider under a package name and returns the components
     * that were imported.
     */
    List<IComponent> importCoreComponents ( IContext context, IComponentProvider p_provider,
                                            String p_pkgName )
    throws BizException;

    /**
     * Works out dependencies from an XML import document passed as a String, so it needs no parsed
     * Element the way xmlImport does.
     */
    List<String> computeDependenciesFromXMLImport ( IContext context, String xml )
    throws BizException;

    /**
     * Unlike the other methods here it throws PortalException rather than BizException. The
     * timeout bounds the shutdown.
     */
    void shutdown ( IContext context, int timeout )
    throws PortalException;
} // End of ISystemPolicy
