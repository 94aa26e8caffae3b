/*
 * Turns a datasource import element into a registration with the connection manager business
 * policy. The connection parameters are normalised to one KEY=VALUE token per CRLF-terminated
 * line. The element does not change the import position: importNode returns the parent it was
 * given.
 */
package com.talrero.portal.bizPolicy.command.system.xml;

import com.talrero.caf.common.CipherUtil;
import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.biz.IBizPolicyManager;
import com.talrero.portal.bizPolicy.biz.sql.IConnectionManagerPolicy;
import com.talrero.portal.bizPolicy.command.ICommand;
import com.talrero.portal.mech.access.PortalAccessException;
import com.talrero.portal.service.sql.core.BaseSqlWorker;
import com.talrero.portal.service.sql.core.provider.pool.PooledConnectionProvider;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.util.xml.XMLUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.w3c.dom.Element;

/**
 * Imports a datasource element: the attributes name, serverType and an optional
 * encrypted password, the element text holding whitespace-separated KEY=VALUE
 * connection parameters.
 */
@Component(
	    property = {"name:String=xmlImport","type:String=datasource","category:String=system","securityRealm:String=securityrealm.command.restricted","axsrft:Boolean=true"},
	    immediate = true, 
	    service = ICommand.class)
public class XMLImportDataSources extends XMLImport {
	
	@Activate
	protected void activate(Map<String, Object> config) throws InitializationException {
		super.activate(config);
	}

	@Deactivate
	protected void deactivate() {
		super.deactivate();
	}
	
	
	/**
	 * Registers the datasource directly with the connection manager policy,
	 * unless a datasource of that name already exists.
	 */
	protected IURI importNode(IContext A_Context, Element configElem, IURI parent, List<IURI> uriList) throws BizException, PortalException, PortalAccessException {
		String name = configElem.getAttribute("name");
		String serverType = configElem.getAttribute("serverType");
		String password = configElem.getAttribute("password");
		String params = XMLUtil.getNodeText(configElem);
		if (!StringTools.isEmpty(password)){
			try {
				// Any decryption failure is rethrown as a PortalException, so the datasource is
				// not registered.
				password = CipherUtil.decrypt(password);
			} catch (Exception e) {
				throw PortalException.reuseOrWrapException(e);
			}
			// The decrypted password is added as one more PASSWORD= token, so it goes through the
			// same normalisation as the element text.
			params = params + "\r\nPASSWORD=" + password + "\r\n";
		}

		List<String> paramList = new ArrayList<String>();
		// Splitting on single whitespace characters yields empty tokens for runs of spaces or CRLF
		// pairs. Those are skipped below. For example, "USER=a  PORT=5" becomes
		// "USER=a\r\nPORT=5\r\n".
		String[] paramPairs = params.split("\\s");
		for (int index = 0; index < paramPairs.length; index++) {
			String p = paramPairs[index];
			if (StringTools.isEmpty(p))
				continue;
			paramList.add(p);
		}

		StringBuffer buffer = new StringBuffer();
		int size = paramList.size();
		for (int index = 0; index < size; index++) {
			String pair = paramList.get(index);
			buffer.append(pair).append("\r\n");
		}
		params = buffer.toString();

		IConnectionManagerPolicy policy = getPolicy();
		// If a datasource with this name already exists, it is left untouched, so importing again
		// never overwrites it. The name is used as both the datasource name and its display name.
		if (policy.getDataSource(A_Context, name) == null) {
			policy.registerDataSource(A_Context, name, name, false, serverType, BaseSqlWorker.class.getName(),
					PooledConnectionProvider.class.getName(), params);
		}
		return parent;
	}

	// Looks up the business policy named "connectionmanager" on every call and casts it to the
	// connection manager type.
	protected IConnectionManagerPolicy getPolicy() throws BizException {
		IBizPolicyManager bpm = PortalSystem.getComponentProvider(IBizPolicyManager.class);
		return (IConnectionManagerPolicy) bpm.getBizPolicy ("connectionmanager");
	}
}
