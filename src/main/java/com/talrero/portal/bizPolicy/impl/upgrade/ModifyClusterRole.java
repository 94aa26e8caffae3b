package com.talrero.portal.bizPolicy.impl.upgrade;

import com.talrero.caf.common.ListTools;
import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.cluster.IClusterProvider;
import com.talrero.portal.system.cluster.IServer;
import com.talrero.portal.system.init.IInitializable;
import com.talrero.portal.system.init.InitializationException;

import java.util.List;

/**
 * Adds the roles specified via the addRoles Arg to all existing servers
 * currently defined in the Cluster.  Persistes the new config file
 * to disk if any server is modified.
 */

public class ModifyClusterRole implements IInitializable{

    @Override
    public void init(IComponentData data, String instanceName)
            throws InitializationException {
        try {
            // the addRoles arg may be a possible comma delimited string 
            String addRoles = (String)data.getProperties().get("addRoles");
            // addRoles may be a comma-delimited list; every role is added to every server in the
            // cluster.
            List<String> addRolesList = ListTools.stringToList(addRoles);
            IClusterProvider cp = PortalSystem.getComponentProvider(IClusterProvider.class);
            boolean modified = false;
            List<IServer> servers = cp.getServers();
            for(IServer server : servers){
                for(String role : addRolesList){
                    // Roles a server already has are not added again, so rerunning this step
                    // changes nothing.
                    if(!server.hasRole(role)){
                        server.addRole(role);
                        modified = true;
                    }
                }
            }
            // The configuration file is written only when at least one server actually gained a
            // role.
            if(modified){
                cp.persistConfigFile(true);
            }
                
        } catch (Exception e) {
            throw new InitializationException(e, 1);        
        }
    }

    @Override
    public void shutdown() {
    }
}
