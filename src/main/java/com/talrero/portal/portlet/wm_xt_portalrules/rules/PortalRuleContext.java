package com.talrero.portal.portlet.wm_xt_portalrules.rules;

import com.talrero.caf.rules.RuleException;
import com.talrero.caf.rules.impl.RuleContext;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.impl.ContextFactory;
import com.talrero.portal.framework.impl.PortalServlet;
import com.talrero.portal.service.dir.IDirSystem;
import com.talrero.portal.service.dir.IDirUser;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.rtl.util.PerfUtil;

/**
 * Rule context.
 */
public class PortalRuleContext extends RuleContext {

	private static final Object m_perfTokenAddResolvers = PerfUtil.actionInit(
	    "mws-rules", "preparePortalRuleContext-addResolvers");

	private static final Object m_perfTokenAddObjects = PerfUtil.actionInit(
	    "mws-rules", "preparePortalRuleContext-addObjects");

	public static final Object m_perfTokenAddObjectCurrentResource = PerfUtil
	    .actionInit("mws-rules",
	        "preparePortalRuleContext-addObjectCurrentResource");

	/**
	 * Builds the evaluation context with a user, the current request, the current resource and the
	 * business-policy context. A null userURI falls back to the acquired context's user, so the
	 * lookup below runs for that user instead.
	 */
	public PortalRuleContext(IURI userURI) throws RuleException, PortalException {
		// add the resolvers
		PerfUtil.actionStart(m_perfTokenAddResolvers);
		addResolver(new DirPrincipalRuleResolver());
		addResolver(new RequestRuleResolver());
		addResolver(new ContextRuleResolver());
		addResolver(new PortalResourceRuleResolver());
		addResolver(new CAFRuleResolver());
		PerfUtil.actionEnd(m_perfTokenAddResolvers);

		// add the objects
		PerfUtil.actionStart(m_perfTokenAddObjects);
		// The same context object is both the source of the user and current resource and is
		// exposed to rules under "context".
		IContext context = ContextFactory.acquireContext(true);
		// Set the user and current resource. If the userURI is null then use the
		// context's user.
		if (userURI == null) {
			userURI = context.getUserDirectoryURI();
		}
		IDirSystem dirSystem = PortalSystem
		    .getComponentProvider(IDirSystem.class);
		IDirUser dirUser = (IDirUser) dirSystem.lookup(userURI);
		setObject("user", dirUser);

		// The request comes from the servlet's current request; outside a request this may hold no
		// request at all.
		setObject("request", PortalServlet.getCurrentRequest());

		// set current resource... if the context already has one,
		// we'll use the real value, otherwise we'll use a proxy
		if (context.getCurrentResource() == null) {
			// use proxy
			setObject("portalResource", PortalResourceRuleResolver.PROXY_CURRENT_RESOURCES);

		} else {
			// We already have the real object, use it
			setObject("portalResource", context.getCurrentResource());
		}
		setObject("context", context);
		// The performance timers are not ended if any step above throws, since neither block uses
		// finally.
		PerfUtil.actionEnd(m_perfTokenAddObjects);
	}

}
