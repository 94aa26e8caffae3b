/*
 * Chooses which server object the cluster provider hands out. When PortalSystem.isTELibrary() is
 * true, getServer returns the parent provider's server. Otherwise it returns one shared stub built
 * once at class load. The stub's getters return null, 0 or false, and its setters and lifecycle
 * methods do nothing. Callers outside that mode must therefore handle null names, hosts, roles and
 * segments.
 */
package com.talrero.portal.system.cluster.impl;

import com.talrero.portal.PortalException;
import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.IComponentProvider;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.cluster.IClusterProvider;
import com.talrero.portal.system.cluster.IClusterRole;
import com.talrero.portal.system.cluster.ISegment;
import com.talrero.portal.system.cluster.IServer;
import com.talrero.portal.system.init.InitializationException;

import java.util.Collection;

public class ClusterProviderIS extends ClusterProvider {

	/**
	 * Built during class initialization and shared by every instance, so each non-TE call returns
	 * this same object.
	 */
	static private IServer cdsDummy = createCDSDummy();


	@Override
	public IServer getServer() {
		// The mode is checked on every call rather than cached, so the result follows whatever
		// isTELibrary reports at that moment.
		return PortalSystem.isTELibrary() ? super.getServer() : cdsDummy;
	}

	private static IServer createCDSDummy() {
		return new IServer() {

			@Override
			public IComponentData getComponentData()
			{
				return null;
			}

			@Override
			public String getComponentName()
			{
				return null;
			}

			@Override
			public IComponentProvider getComponentProvider()
			{
				return null;
			}

			@Override
			public IURI getURI()
			{
				return null;
			}

			// Reports true for any phase, so phase checks against the stub pass at once even
			// though init does nothing.
			@Override
			public boolean isInitialized(int phase)
			{
				return true;
			}

			@Override
			public void setComponentData(IComponentData componentData) {}

			@Override
			public void setComponentProvider(IComponentProvider componentProvider) {}

			@Override
			public void init(IComponentData componentData, String phase) throws InitializationException {}

			@Override
			public void shutdown() {}

			// No role is ever stored, so hasRole and getRoles stay false and null after this call.
			@Override
			public boolean addRole(String role) throws PortalException
			{
				return false;
			}

			// getActive reports true, while isActive returns false whatever argument it is given.
			@Override
			public boolean getActive()
			{
				return true;
			}

			@Override
			public String[] getAssignedRoles()
			{
				return null;
			}

			@Override
			public IClusterProvider getClusterProvider()
			{
				return null;
			}

			@Override
			public String getHttpHost()
			{
				return null;
			}

			// Ports read as 0 and hosts as null, so callers building URLs from this server get no
			// usable endpoint.
			@Override
			public int getHttpPort()
			{
				return 0;
			}

			@Override
			public String getHttpsHost()
			{

				return null;
			}

			@Override
			public int getHttpsPort()
			{
				return 0;
			}

			@Override
			public String getMaintenanceReason()
			{
				return null;
			}

			@Override
			public ISegment getPrimarySegment()
			{
				return null;
			}

			@Override
			public Collection<IClusterRole> getRoles()
			{
				return null;
			}

			@Override
			public Collection<IClusterRole> getRoles(String role)
			{
				return null;
			}

			@Override
			public Collection<ISegment> getSegments()
			{
				return null;
			}

			@Override
			public String getServerName()
			{
				return null;
			}

			@Override
			public IServer getStartupVersion()
			{
				return null;
			}

			@Override
			public boolean hasRole(String role)
			{
				return false;
			}

			@Override
			public boolean isActive(boolean active)
			{
				return false;
			}

			@Override
			public boolean isMaintenanceMode()
			{
				return false;
			}

			@Override
			public boolean isMaintenanceTemporary()
			{
				return false;
			}

			@Override
			public boolean removeRole(String role) throws PortalException
			{
				return false;
			}

			@Override
			public void setActive(boolean active) {}

			@Override
			public void setAssignedRoles(String[] roles) throws PortalException {}

			@Override
			public void setHttpHost(String host) throws PortalException {}

			@Override
			public void setHttpPort(int port) throws PortalException {}

			@Override
			public void setHttpsHost(String host) throws PortalException {}

			@Override
			public void setHttpsPort(int port) throws PortalException {}

			@Override
			public void setMaintenanceMode(boolean maintenance) throws PortalException {}

			@Override
			public void setMaintenanceMode(boolean maintenance, String reason, boolean temporary)
					throws PortalException {}

			@Override
			public void setServerName(String name) throws PortalException {}

		};
	}
}
