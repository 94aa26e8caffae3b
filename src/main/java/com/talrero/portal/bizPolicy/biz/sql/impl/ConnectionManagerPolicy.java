package com.talrero.portal.bizPolicy.biz.sql.impl;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.biz.IBizPolicy;
import com.talrero.portal.bizPolicy.biz.impl.BizPolicy;
import com.talrero.portal.bizPolicy.biz.sql.IConnectionManagerPolicy;
import com.talrero.portal.bizPolicy.command.sql.GetDataSource;
import com.talrero.portal.bizPolicy.command.sql.ListDataSources;
import com.talrero.portal.bizPolicy.command.sql.RegisterDataSource;
import com.talrero.portal.bizPolicy.command.sql.UnregisterDataSource;
import com.talrero.portal.bizPolicy.command.sql.UpdateDataSource;
import com.talrero.portal.service.sql.IConnectionInfo;
import com.talrero.portal.system.init.InitializationException;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

/**
 * Implementation of the {@link IConnectionManagerPolicy} interface that exposes
 * the methods corresponding to the available {@link IConnectionManagerPolicy}
 * commands in the Business Processes platform via a "command to business
 * policy method" correspondence.
 */
@Component(service = {IConnectionManagerPolicy.class, IBizPolicy.class}, property = {"name:String=connectionmanager", "category:String=sql",}, immediate = true)
public class ConnectionManagerPolicy extends BizPolicy implements IConnectionManagerPolicy {

	// Lifecycle handling is delegated to the superclass; the override only carries the OSGi
	// activation annotation.
	@Override
	@Activate
	protected void activate(Map<String, Object> properties) throws InitializationException {
		super.activate(properties);
	}

	// Deactivation likewise only delegates, carrying the OSGi annotation.
	@Override
	@Deactivate
	protected void deactivate() {
		super.deactivate();
	}

	/**
	 * Method exposing the functionality of the
	 * {@link RegisterDataSource} command. This
	 * is done through a "command to business policy method"
	 * correspondence.
	 * @param ctx Context
	 * @param dsn Data source name
	 * @param displayName Display name
	 * @param isDefault Whether it is the default data source
	 * @param serverType Server type
	 * @param sqlWorkerClass SQL worker class name
	 * @param connProvider Connection provider
	 * @param propertiesXML XML representation of the data source properties
	 * @throws BizException
	 */
	@Override
	public void registerDataSource(IContext ctx, String dsn, String displayName, boolean isDefault,
									String serverType, String sqlWorkerClass, String connProvider,
									String propertiesXML
									) throws BizException {


		// A command registered under this name with another type fails here with
		// ClassCastException.
		RegisterDataSource action = (RegisterDataSource)getCommand(ctx, "registerDataSource");

		// Arguments are forwarded unchanged; any validation of names or the properties XML happens
		// in the command.
		action.registerDataSource(ctx, dsn, displayName, isDefault, serverType,
									sqlWorkerClass, connProvider, propertiesXML);
	}

	/**
	 * Method exposing the functionality of the
	 * {@link UpdateDataSource} command. This
	 * is done through a "command to business policy method"
	 * correspondence.
	 * @param ctx Context
	 * @param origDsn Original data source name
	 * @param dsn New data source name
	 * @param displayName Display name
	 * @param isDefault Whether it is the default data source
	 * @param serverType Server type
	 * @param sqlWorkerClass SQL worker class name
	 * @param connProvider Connection provider
	 * @param propertiesXML XML representation of the data source properties
	 * @throws BizException
	 */
	public void updateDataSource(IContext ctx, String origDsn, String dsn, String displayName, boolean isDefault,
			String serverType, String sqlWorkerClass, String connProvider,
			String propertiesXML) throws BizException {

		// origDsn identifies the existing entry and dsn is its new name, so the two may be equal
		// when only other fields change.
		UpdateDataSource action = (UpdateDataSource)getCommand(ctx, "updateDataSource");

		action.updateDataSource(ctx, origDsn, dsn, displayName, isDefault, serverType,
				sqlWorkerClass, connProvider, propertiesXML);
	}

	/**
	 * Method exposing the functionality of the
	 * {@link UnregisterDataSource} command. This
	 * is done through a "command to business policy method"
	 * correspondence.
	 * @param ctx Context
	 * @param dsn Data source name
	 * @throws BizException
	 */
	public void unregisterDataSource(IContext ctx, String dsn) throws BizException {


		UnregisterDataSource action = (UnregisterDataSource)getCommand(ctx, "unregisterDataSource");

		action.unregisterDataSource(ctx, dsn);
	}

	/**
	 * Method exposing the functionality of the
	 * {@link ListDataSources} command. This
	 * is done through a "command to business policy method"
	 * correspondence.
	 * @param ctx Context
	 * @return List of data sources
	 * @throws BizException
	 * @see com.talrero.portal.service.sql.IConnectionInfo
	 */
	@Override
	public List<IConnectionInfo> listDataSources(IContext ctx) throws BizException {


		// Returns whatever list the command builds; this method neither copies nor filters it.
		ListDataSources action = (ListDataSources)getCommand(ctx, "listDataSources");

		return action.listDataSources(ctx);
	}

	/**
	 * Method exposing the functionality of the
	 * {@link GetDataSource} command. This
	 * is done through a "command to business policy method"
	 * correspondence.
	 * @param ctx Context
	 * @param dsn Data source name
	 * @return Data source connection information
	 * @throws BizException
	 * @see com.talrero.portal.service.sql.IConnectionInfo
	 */
	@Override
	public IConnectionInfo getDataSource(IContext ctx, String dsn) throws BizException {


		// The result for an unknown dsn is decided by the command, not here.
		GetDataSource action = (GetDataSource)getCommand(ctx, "getDataSource");

		return action.getDataSource(ctx, dsn);
	}

	/**
	 * We override this method to return the commands for our methods
	 * 
	 */
	@Override
	public Collection getWebServiceCommands(IContext ctx) throws PortalException {
		// The superclass collection is extended in place, so it must be mutable; the result holds
		// its commands plus these five.
		Collection list = super.getWebServiceCommands(ctx);

		// Each name must match the one looked up by the corresponding policy method above, or the
		// web service exposes a different command.
		list.add(getCommand(ctx, "registerDataSource"));
		list.add(getCommand(ctx, "updateDataSource"));
		list.add(getCommand(ctx, "unregisterDataSource"));
		list.add(getCommand(ctx, "listDataSources"));
		list.add(getCommand(ctx, "getDataSource"));

		return list;
	}
}
