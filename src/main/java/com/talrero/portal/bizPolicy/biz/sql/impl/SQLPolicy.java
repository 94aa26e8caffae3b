package com.talrero.portal.bizPolicy.biz.sql.impl;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.biz.IBizPolicy;
import com.talrero.portal.bizPolicy.biz.impl.BizPolicy;
import com.talrero.portal.bizPolicy.biz.sql.ISQLPolicy;
import com.talrero.portal.bizPolicy.command.sql.ExecuteQuery;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.portal.system.osgi.OsgiServiceComponentData;

import java.sql.ResultSet;
import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of the {@link ISQLPolicy} interface that exposes
 * the methods corresponding to the available {@link ISQLPolicy}
 * commands in the Business Processes platform via a "command to business
 * policy method" correspondence.
 */
@Component(service = {ISQLPolicy.class, IBizPolicy.class}, property = {"name:String=sql", "category:String=sql",}, immediate = true)
public class SQLPolicy extends BizPolicy implements ISQLPolicy {
	private Logger logger = LoggerFactory.getLogger(this.getClass());

	@Override
	@Activate
	protected void activate(Map<String, Object> properties) throws InitializationException {
		// The level check keeps the call free when info logging is off.
		if (logger.isInfoEnabled()) {
			logger.info("Activating service");
		}
		// Unlike most sibling policies, activation here does not call super.activate but
		// initializes directly under the "services" key.
		OsgiServiceComponentData osgiServiceComponentData = new OsgiServiceComponentData(properties, null, this);
		init(osgiServiceComponentData, "services");
	}

	@Override
	@Deactivate
	protected void deactivate() {
		if (logger.isInfoEnabled()) {
			logger.info("Deactivating service");
		}

		// Releases what init set up; must stay paired with the init call in activate.
		shutdown();
	}

	/**
	 * Method exposing the functionality of the
	 * {@link ExecuteQuery} command. This is
	 * done through a "command to business policy method"
	 * correspondence.
	 * @param ctx Context
	 * @param dsn Data source name
	 * @param sql SQL string
	 * @param parameters Parameters in the SQL string
	 * @param macros Macro definitions in the SQL string
	 * @return JDBC result set
	 * @throws BizException
	 */
	public ResultSet executeQuery(IContext ctx, String dsn, String sql, Object [] parameters, Object [] macros)
			throws BizException {

		// A command registered under "executeQuery" with a different type fails with
		// ClassCastException.
		ExecuteQuery action = (ExecuteQuery)getCommand(ctx, "executeQuery");

		// The returned ResultSet is handed to the caller as is, so the caller is responsible for
		// closing it.
		return action.executeQuery(ctx, dsn, sql, parameters, macros);
	}

	/**
	 * This method is overridden as web services are not supported for the SQL business Policy
	 */
	@Override
	public boolean isWebServiceEnabled() throws PortalException {
		// Always false, so this policy is never offered as a web service regardless of the
		// commands it has.
		return false;
	}


}
