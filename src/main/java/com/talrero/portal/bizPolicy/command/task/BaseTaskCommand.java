/*
 * Holds helpers shared by the task commands: converting between task URIs and numeric ID strings,
 * resolving and authorizing an impersonated principal, picking a cluster server to run task-engine
 * work, and normalizing task property maps. A subclass calls findTaskEngineServer first; a null
 * result means the work runs on this server, and a server means the command is forwarded there.
 * prepareTaskInfo and prepareTaskData change the caller's map in place, so whoever sends or stores
 * that map afterwards sees the converted values.
 */
package com.talrero.portal.bizPolicy.command.task;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.command.impl.Command;
import com.talrero.portal.bizPolicy.command.task.webservice.WSTaskUserSessionManager;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.access.IAccessMechanics;
import com.talrero.portal.mech.task.ITaskMechanics;
import com.talrero.portal.mech.task.impl.TaskHelper;
import com.talrero.portal.service.dir.IDirConstants;
import com.talrero.portal.service.meta2.IMetaManager;
import com.talrero.portal.service.meta2.IThingIDService;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.type.IThingType;
import com.talrero.portal.service.task.resources.TaskUi;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.cluster.IClusterProvider;
import com.talrero.portal.system.cluster.IServer;
import com.talrero.rtl.util.ObjectUtil;

import java.security.SecureRandom;
import java.util.List;
import java.util.Map;

public abstract class BaseTaskCommand extends Command
{
    /**
     * The name the command is registered under, used in its error reports.
     */
    protected String getCommandName()
    {
        // Defaults to the component name; subclasses can override it to report under another name.
        return getComponentName();
    }

    public static String getID(IURI uri)
    {
        // Inverse of getURI: the URI must be an IThingID or the cast throws ClassCastException,
        // and the result is its database ID as text.
        return ((IThingID)uri).getDbID().toString();
    }

    public static IURI getURI(String id)
    {
        try
        {
            // Non-numeric text, text outside the int range, empty text and null all throw
            // NumberFormatException here and end at the final return null, so "abc" yields null
            // while "42" goes on to the lookup.
            int intID = Integer.parseInt(id);
            IMetaManager mm = PortalSystem.getComponentProvider(IMetaManager.class);
            IThingIDService thingIDService = mm.getDefaultContext().getThingIDService();
            // Maps the plain integer onto the current ID format through the meta manager's default
            // context.
            IThingID thingID = thingIDService.convertToCurrentFormat(intID);
            if ( thingID != null )
            {
				// An ID of any type other than TASK is treated the same as an unparseable one, so
				// callers get null for both.
				if ( thingID.getTypeID() != IThingType.TASK ) // if not task
					thingID = null;
            }
            return thingID;
        }
        catch ( NumberFormatException e )
        {
        }
        return null;
    }

    public static IURI getPrincipal(IContext context, String userID)
        throws PortalException
    {

        // A null or empty userID skips all lookups and checks, and the method returns null.
        if ( StringTools.notEmpty(userID) )
        {
			IURI principalURI = TaskHelper.lookupPrincipal(userID, IDirConstants.USER_TYPE);

            if ( principalURI == null )
            {
                // An unknown user name fails with the message key and the user ID as its argument.
                throw new PortalException(TaskUi.class, "POP.017.0028", new Object[] { userID });
            }

            // The user's session is set up before the permission checks below, so this runs even
            // when the caller is then refused.
            WSTaskUserSessionManager.getInstance().initializeUser(principalURI);

            //check if it is admin
            if ( context.isAdminSession() )
                return principalURI;

            //check if it has security privilege
            IURI privilegeURI = PortalSystem.getPortalSystem().acquireURI("task.engine.privilege.impersonate");
            IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
            IAccessMechanics am = (IAccessMechanics)mm.getMechanics("access");
            // A non-admin caller needs right 0 on the impersonate privilege, checked against the
            // caller's own user ID, not the target's.
            if ( am.getAccessEx((IThingID)privilegeURI, context.getUserID()).hasRight(0) )
                return principalURI;

            // Reached only when the caller is neither in an admin session nor holds the privilege.
            throw new PortalException(TaskUi.class, "POP.017.0032");
        }
        return null;
    }

    protected IServer findTaskEngineServer()
        throws BizException
    {
        // Returns null to mean "run here" and a server to mean "forward there".
        IClusterProvider cp = PortalSystem.getComponentProvider(IClusterProvider.class);

        //force remote command execution support for the test
        if ( System.getProperty("remote.commands.test") != null )
        {
            // Removing the property makes the forced path apply only to the first call after it is
            // set; that call returns this server itself, so the remote path is exercised on one
            // box.
            System.getProperties().remove("remote.commands.test");
            return cp.getServer();
        }

        //single server
        if ( ! cp.isClustered() )
            return null;

        //run on local box
        if ( cp.isServerInRole("taskengine") )
            return null;

        // An empty server list falls back to local execution.
        List<IServer> servers = cp.getServers();
        if ( servers.size() == 0 )
            return null;

        //choose randomly the task engine server
        int c = 0;
        // Draws servers at random with replacement, at most 10000 times; if none has the
        // taskengine role the loop ends and null sends the work to the local server.
        while ( c++ < 10000 )
        {
            // Gives an index from 0 to size-1: with 3 servers and a draw of 0.7, floor(2.1) picks
            // index 2.
            int i = (int)Math.floor( new SecureRandom().nextDouble() * servers.size() );
            IServer server = servers.get(i);
            if ( server.hasRole("taskengine") )
                return server;
        }
        return null;
    }

    protected ITaskMechanics getTaskMechanics()
        throws PortalException
    {
        IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
        return (ITaskMechanics)mm.getMechanics("task");
    }

    protected void prepareTaskInfo(Map<String, Object> properties)
        throws BizException
    {
        //normalize priority
        Object priority = properties.get("priority");
        // Only String values are converted; an absent key or an existing Integer is left as it is.
        if ( priority instanceof String )
            properties.put("priority", new Integer(TaskHelper.getIntPriority((String)priority)) );

        //normalize status legacy code
        Object status = properties.get("status");
        if ( status instanceof String )
            properties.put("status",new Integer(TaskHelper.getIntStatus((String)status)) );
    }

    protected void prepareTaskData(Map<String, Object> properties)
        throws BizException
    {
        Object taskData = properties.get("taskData");
        // An absent or null taskData is left alone; otherwise the object is replaced in the same
        // map by its serialized bytes.
        if ( taskData != null )
        {
            byte[] serialized = ObjectUtil.save(taskData);
            properties.put("taskData", serialized);
        }
    }
}
