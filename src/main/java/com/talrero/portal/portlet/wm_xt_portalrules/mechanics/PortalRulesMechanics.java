/*
 * Stores portal rules as things and evaluates them for a user. A rule is read from a view's cached
 * rule, from its "ruleStorage" XML, or through a legacy translator, and is then checked in
 * container order against a rule context whose binding expressions resolve through a temporary JSF
 * FacesContext. Each of the three per-user lookups swaps the thread's context class loader and
 * faces details, builds a FacesContext from the live or a simulated request and response, and
 * restores everything in finally. Create and update compile the XML from "ruleText" plus
 * "targetURI" when it is absent, and changes and deletes fire a rule-changed event on the parent
 * container through the storage helper. Access checks pass through a dynamic proxy that routes
 * getAccess and getAccessEx back to this class, where task functional privileges can widen or
 * narrow the rights.
 */
package com.talrero.portal.portlet.wm_xt_portalrules.mechanics;

import com.talrero.caf.common.StringTools;
import com.talrero.caf.faces.bean.task.SystemBean;
import com.talrero.caf.faces.context.ContextUtils;
import com.talrero.caf.faces.servlet.CAFServletRequestWrapper;
import com.talrero.caf.rules.IConstant;
import com.talrero.caf.rules.IRule;
import com.talrero.caf.rules.IRuleBuilder;
import com.talrero.caf.rules.IRuleContext;
import com.talrero.caf.rules.IRuleParser;
import com.talrero.caf.rules.ITerm;
import com.talrero.caf.rules.RuleException;
import com.talrero.caf.rules.edit.IRuleEditingContextProxy;
import com.talrero.caf.rules.impl.RuleContext;
import com.talrero.caf.rules.impl.constant.StringConstant;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.impl.ContextFactory;
import com.talrero.portal.framework.faces.context.PortalInprocRequest;
import com.talrero.portal.framework.faces.context.PortalInprocResponse;
import com.talrero.portal.framework.impl.PortalServlet;
import com.talrero.portal.framework.portletcontainer.servlet.JettyPortletRequestWrapper;
import com.talrero.portal.mech.IMechanics;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.access.IAccessMechanics;
import com.talrero.portal.mech.access.PortalAccessException;
import com.talrero.portal.mech.rules.IPortalRuleEditingContext;
import com.talrero.portal.mech.rules.IPortalRulesMechanics;
import com.talrero.portal.mech.rules.IRuleView;
import com.talrero.portal.mech.rules.impl.BindingExpressionResolver;
import com.talrero.portal.mech.storage.IBasicMechanics;
import com.talrero.portal.mech.storage.IContainerMechanics;
import com.talrero.portal.mech.storage.impl.BasicMechanics;
import com.talrero.portal.mech.task.impl.TaskHelper;
import com.talrero.portal.portlet.wm_xt_portalrules.PortalrulesThing;
import com.talrero.portal.portlet.wm_xt_portalrules.resources.PortalrulesResources;
import com.talrero.portal.portlet.wm_xt_portalrules.rules.PortalRuleBuilder;
import com.talrero.portal.portlet.wm_xt_portalrules.rules.PortalRuleContext;
import com.talrero.portal.service.dir.IDirPrincipal;
import com.talrero.portal.service.dir.IDirSystem;
import com.talrero.portal.service.meta2.IMetaContext;
import com.talrero.portal.service.meta2.IMetaManager;
import com.talrero.portal.service.meta2.access.IAccessRight;
import com.talrero.portal.service.meta2.access.IRightSet;
import com.talrero.portal.service.meta2.access.RightSet;
import com.talrero.portal.service.meta2.thing.IThing;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.view.IThingView;
import com.talrero.portal.service.meta2.view.impl.ThingView;
import com.talrero.portal.service.portlet.IPortletBean;
import com.talrero.portal.service.portlet.IPortletProvider;
import com.talrero.portal.service.task.ITaskDefinition;
import com.talrero.portal.service.view.IListView;
import com.talrero.portal.service.view.IView;
import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.impl.BuildVersion;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.util.ObjectUtil;
import com.talrero.rtl.util.PerfUtil;
import com.talrero.rtl.util.RuntimeUtilOsgi;
import com.talrero.rtl.util.obj.DifferenceMap;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.faces.FactoryFinder;
import javax.faces.context.FacesContext;
import javax.faces.context.FacesContextFactory;
import javax.faces.lifecycle.Lifecycle;
import javax.faces.lifecycle.LifecycleFactory;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import org.eclipse.jetty.server.Request;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Registered as an immediate OSGi component under both mechanics service interfaces, with its
 * "name" and "category" properties both set to "wm_xt_portalrules".
 */
@Component(
    service = { IBasicMechanics.class, IMechanics.class },
    property = {
        "name:String=wm_xt_portalrules",
        "category:String=wm_xt_portalrules"
    },
    immediate = true
)
public class PortalRulesMechanics extends BasicMechanics implements IPortalRulesMechanics {
	// General class logger; evaluation failures and debug match traces go to rulesLogger instead.
	private Logger logger = LoggerFactory.getLogger(this.getClass());

	// Named "rules" logger used by every evaluation path, so rule failures and match traces can be
	// configured apart from the class logger.
	private Logger rulesLogger = LoggerFactory.getLogger("rules");

    // Property key under which getRuleFromView caches the parsed IRule on a view; updateProperties
    // removes the same literal key so an IRule object is not handed to the base update.
    private static final String CACHED_RULE_ATTR = "cachedRule";

    // Xtype names that getRuleFromThingID resolves to numeric IDs on every call, to tell current
    // rules from legacy ones.
    private static final String RULE_DBO = "wm_xt_portalrules";
    private static final String LEGACY_RULE_DBO = "wm_xt_rule";

    // Perf action tokens; every actionStart on one of them is paired with an actionEnd in a
    // finally block. The rule-for-user token is shared by getRuleForUser and getRuleResultForUser.
    private static final Object m_perfTokenMatchingRulesForUser = PerfUtil.actionInit("mws-rules", "matching-rules-for-user");
    private static final Object m_perfTokenRuleForUser = PerfUtil.actionInit("mws-rules", "rule-for-user");
    private static final Object m_perfTokenRuleFromRuleBuilder = PerfUtil.actionInit("mws-rules", "rule-from-builder");
    private static final Object m_perfTokenEvaluateCondition = PerfUtil.actionInit("mws-rules", "evalCondition");
    private static final Object m_perfTokenGetRuleContext = PerfUtil.actionInit("mws-rules", "getRuleContext");
    private static final Object m_perfTokenPreparePortalRuleContext = PerfUtil.actionInit("mws-rules", "preparePortalRuleContext");
    // Property that carries a rule's result URI on create and update; PortalRuleProxyView hides it
    // from property names.
    private static final String PROPERTY_TARGET_URI = "targetURI";

    // Web app whose servlet context and class loader host the JSF factories used during
    // evaluation; it passes through fixClientSideURI before lookup.
    private static final String WEB_APP_NAME = "/wm_rules";
    // Key under which preparePortalRuleContext stores the BindingExpressionResolver as a rule
    // context object.
    private static final String RULE_FACES_CONTEXT = "_fc";

    // Description property; updateProperties drops it when it is empty.
    private static final String DESCRIPTION_ATTR = "description";

    // Helper that supplies the ordered rule list, is started in init and stopped in shutdown, and
    // fires rule-changed events.
    private PortalRulesStorageHelper m_portalRulesStorage = new PortalRulesStorageHelper();

	// Builder with portal context, created on first use and then shared by all callers; builders
	// without portal context are never stored.
	private IRuleBuilder m_builder;
    // Cached access proxy built by getAccessMechanics outside upgrades.
    private IAccessMechanics m_accessMechanicsProxy;

	// Delegates straight to the base lifecycle; the storage helper is started in init rather than
	// here.
	@Override
	@Activate
	protected void activate(Map<String, Object> config) throws InitializationException {
	    super.activate( config );
	}

    // Only the base teardown runs here; the storage helper is stopped in shutdown.
    @Override
    @Deactivate
    protected void deactivate() {
        super.deactivate();
    }

    // View wrapper that forwards property reads and the URI to a base view while leaving targetURI
    // out of the property names; its thing ID is set from the wrapped view's URI during
    // construction.
    static public class PortalRuleProxyView extends ThingView implements IThingView {
		private static final long serialVersionUID = 6945518238271983540L;

		IThingView m_proxyView;

		/**
		 * The casts require the wrapped view to be an IThingView and its URI an IThingID, or
		 * construction throws ClassCastException.
		 */
		public PortalRuleProxyView(IView proxyView) throws PortalException {
			m_proxyView = (IThingView) proxyView;
			// Works only because m_proxyView is assigned on the line above, since getURI reads it.
			setThingID( (IThingID) getURI());
		}

		/**
		 * Each call builds a new HashMap from the filtered names, so targetURI never appears and
		 * any name equal to "properties" is skipped; entries put into the returned map do not
		 * reach the wrapped view through this method.
		 */
		public Map<String, Object> getProperties() throws PortalException {
			Collection<String> c = getPropertyNames();
			Iterator<String> iter = c.iterator();
			Map<String, Object> map = new HashMap<String, Object>();
			while( iter.hasNext()) {
				String name = iter.next();
				if ( !name.equals("properties"))
					map.put( name, getProperty(name));
			}
			return map;
		}

		@Override
		public Object getProperty(String name) throws PortalException {
			return m_proxyView.getProperty(name);
		}

		@Override
		public Collection<String> getPropertyNames() throws PortalException {
			// targetURI is removed from the names the wrapped view returns, which is what keeps it
			// out of getProperties.
			Collection<String> names = m_proxyView.getPropertyNames();
			names.remove(PROPERTY_TARGET_URI);
			return names;
		}

		@Override
		public IURI getURI() throws PortalException {
			return m_proxyView.getURI();
		}
	}

	// With addPortalContext true, returns the one shared PortalRuleBuilder, creating it on the
	// first such call; with false, builds a new non-portal builder on every call. Builder
	// construction failures are rethrown as PortalException.
	@Override
	public IRuleBuilder getRuleBuilder( boolean addPortalContext ) throws PortalException {
		try {
			 if ( m_builder == null && addPortalContext)
				m_builder = new PortalRuleBuilder( true );
				return addPortalContext ? m_builder : new PortalRuleBuilder(false);
		} catch (RuleException e) {
			throw new PortalException(e);
		}
	}

	// Every view served by this mechanics is wrapped, so callers never see the targetURI property
	// name.
	@Override
	public IView view(IURI itemId) throws PortalException {
		IView view = super.view(itemId);
		return new PortalRuleProxyView( view);
	}

	@Override
	public IView view(IURI itemId, IThingID userId) throws PortalException {
		IView view = super.view(itemId, userId);
		return new PortalRuleProxyView( view);
	}

    // Reads the current user's directory URI only when a portal context is wanted, then delegates.
    // The perf action ends in finally even if acquiring the portal context throws.
    @Override
    public IRuleContext getRuleContext( boolean addPortalContext ) throws PortalException {
        PerfUtil.actionStart(m_perfTokenGetRuleContext);

        try {
            IURI userURI = null;
            if  ( addPortalContext ) {
                IContext context = ContextFactory.acquireContext( true );
                userURI = context.getUserDirectoryURI();
            }

            return getRuleContext( addPortalContext, userURI );
        }
        finally {
            PerfUtil.actionEnd( m_perfTokenGetRuleContext );
        }
    }

	// Builds a new context per call: a PortalRuleContext bound to userURI, or a plain RuleContext
	// when no portal context is wanted, in which case userURI is ignored.
	public IRuleContext getRuleContext( boolean addPortalContext, IURI userURI ) throws PortalException {
		try {
		    RuleContext context;
		    if  ( addPortalContext ) {
		        context = new PortalRuleContext( userURI);
		    } else {
		        context = new RuleContext( );
		    }

		    return context;
		}  catch (RuleException e) {
			throw new PortalException(e);
		}
	}

    // Chooses how to load a rule by comparing the thing's xtype with the IDs of the two rule
    // xtypes. A current rule reuses the thing's cached rule, or parses its ruleStorage XML and
    // caches the result; a legacy rule is translated on each call and tagged legacy=true. A thing
    // whose DbID equals either xtype ID is taken as a rule container and yields null with a
    // warning, and any other thing throws. Every returned rule carries thingID, name, description
    // and isEnabled attributes.
    @Override
    public IRule getRuleFromThingID(IRuleBuilder ruleBuilder, IThingID thingID) throws PortalException {
    	try {
    		IRule rule = null;
	        IThing thing = thingID.getThing();
	        int xtypeID = thingID.getXTypeID();
			IMetaContext mc = PortalSystem.getComponentProvider(IMetaManager.class)
					.getDefaultContext();
			int m_ruleXTypeID = mc.getXTypeService().getXTypeID(RULE_DBO);
	        int m_legacyRuleXTypeID = mc.getXTypeService().getXTypeID(LEGACY_RULE_DBO);
	        if (m_ruleXTypeID == xtypeID) {
	        	PortalrulesThing portalrulesThing = (PortalrulesThing) thing;
	    		// A cached rule is the same object on each call, so the attribute puts below
	    		// update that shared instance.
	    		rule = portalrulesThing.getCachedRule();
	    		if ( rule == null) {
	    			String xml = portalrulesThing.getRuleStorage();
    	        	// Empty storage returns null with a warning rather than throwing; getAccessEx
    	        	// treats that null as "no rule".
    	        	if (StringTools.isEmpty(xml)) {
						logger.warn( "Rule xml is empty for: " + thingID );
    	        		return null;
    	        	}
    	        	rule = ruleBuilder.fromXML(xml);
	    	        if (rule == null) {
						logger.warn( "Unable parse rule " + thingID + " from xml: " + xml );
	    	            return null;
	    	        }
	    	        // Later calls on the same thing object skip XML parsing.
	    	        portalrulesThing.setCachedRule( rule );
	    		}
    		} else if (m_legacyRuleXTypeID == xtypeID ) {
    			// Legacy rules are not cached; every call runs the translator again.
    			rule = new LegacyRuleTranslator().convertLegacyRuleToRule(ruleBuilder, thingID);
    			rule.getAttributes().put("legacy", "true");
	        } else if (m_ruleXTypeID == thingID.getDbID().intValue() || m_legacyRuleXTypeID == thingID.getDbID().intValue()) {
    	        //we have a ruleContainer
    	        logger.warn( "Not rule xtype: " + thingID);
    	        return null;
    	    } else {
    	        // Any thing that is neither rule type nor a rule container is rejected with the
    	        // resource-keyed error, naming the thing ID.
    	        throw new PortalException(PortalrulesResources.class, "POP.012.0001.wm_xt_portalrules", new Object[] { thingID.toString() });
    	    }
	        // Attributes are rewritten on every load, so even a cached rule reports the thing's
	        // current name, description and enabled flag.
	        rule.getAttributes().put("thingID", thingID);
	        rule.getAttributes().put("name", thing.getName());
	        rule.getAttributes().put(DESCRIPTION_ATTR, thing.getDescription());
	        rule.getAttributes().put("isEnabled", ObjectUtil.getProperty(thing, "isEnabled"));

	        return rule;
    	}  catch (RuleException e) {
    		throw new PortalException(e);
    	}
    }

    // Prefers the rule cached on the view under cachedRule. Otherwise it parses the view's
    // ruleStorage XML, or, when that is empty, loads the rule from the thing and puts the
    // serialized XML into the view's property map. The loaded rule is then cached on the view, and
    // its identity attributes are refreshed from the view's properties each time.
    public IRule getRuleFromView(IRuleBuilder ruleBuilder, IRuleView ruleView) throws PortalException {
        try {
            IRule rule = (IRule) ruleView.getProperty( CACHED_RULE_ATTR );
            if ( rule == null) {
                String xml = (String)ruleView.getProperty( "ruleStorage" );
                if  (StringTools.isEmpty(xml)) {
                    // Falls back to the thing itself when the view has no XML; the view URI must
                    // be an IThingID for the cast.
                    rule = getRuleFromThingID(ruleBuilder, (IThingID)ruleView.getURI());
                    ruleView.getProperties().put("ruleStorage", ruleBuilder.toXml(rule));
                }
                else
                    rule = ruleBuilder.fromXML(xml);
                ruleView.getProperties().put( CACHED_RULE_ATTR, rule );
            }
            rule.getAttributes().put("thingID", ruleView.getURI());
            rule.getAttributes().put("name", (String)ruleView.getProperty("name"));
            rule.getAttributes().put(DESCRIPTION_ATTR, (String)ruleView.getProperty(DESCRIPTION_ATTR));
            rule.getAttributes().put("isEnabled", ruleView.getProperty("isEnabled"));
            return rule;
        }  catch (RuleException e) {
            throw new PortalException(e);
        }
    }

	// Reads back the thingID attribute set by getRuleFromThingID or getRuleFromView; a rule built
	// by createRuleStorageXml has none, so this returns null for it.
	public IThingID getRuleThingID(IRule rule)
	throws PortalException {
		return (IThingID)rule.getAttributes().get("thingID");
	}

    // Picks an editing context. A thing's own ruleEditingContextURI wins. Otherwise the first rule
    // folder the thing sits under, checked in the order shell, skin, renderer, login page, locale,
    // start page, response headers, maps to a fixed context alias. A null URI, no matching folder,
    // or a lookup that returns null all fall back to the default portal editing context.
    @Override
    public IPortalRuleEditingContext getRuleEditingContext(IURI ruleURI) throws PortalException {
    	IThingID thingID = (IThingID)ruleURI;
    	IPortalRuleEditingContext rec = null;

    	if (thingID != null)  {
	    	IThing thing = thingID.getThing();
	    	// Needs both a PortalrulesThing and a non-empty URI; an empty value falls through to
	    	// the folder checks.
	    	if ((thing instanceof PortalrulesThing) && StringTools.notEmpty(((PortalrulesThing)thing).getRuleEditingContextURI())) {
	    		rec = getRuleEditingContext( ((PortalrulesThing)thing).getRuleEditingContextURI() );
	    	}
	    	else if (isDescendant("shell.rule.folder", thingID))
	    		rec = getRuleEditingContext("rule.context.shell");
	    	else if (isDescendant("skin.rule.folder", thingID))
	    		rec = getRuleEditingContext("rule.context.skin");
	    	else if (isDescendant("renderer.rule.folder", thingID))
	    		rec = getRuleEditingContext("rule.context.renderer");
	    	else if (isDescendant("loginpage.rule.folder", thingID))
	    		rec = getRuleEditingContext("rule.context.login");
	    	else if (isDescendant("locale.rule.folder", thingID))
	    		rec = getRuleEditingContext("rule.context.locale");
	    	else if (isDescendant("startpage.rule.folder", thingID))
	    		rec = getRuleEditingContext("rule.context.startpage");
	    	else if (isDescendant("responseheaders.rule.folder", thingID))
	    		rec = getRuleEditingContext("rule.context.responseheaders");

    	}

    	return rec != null ? rec : getDefaultRuleEditingContext();
    }


    // Returns null when the alias's portlet bean is not an editing-context proxy.
    protected IPortalRuleEditingContext getDefaultRuleEditingContext() throws PortalException {
        return getRuleEditingContext("portal.rule.editing.context");
    }


    // Resolves the folder alias to a container and asks the mechanics registered for it whether
    // thingID is that container or below it. The alias must resolve to an IThingID whose mechanics
    // are container mechanics, or the casts fail.
    private boolean isDescendant( String alias, IThingID thingID ) throws PortalException {
        IThingID containerID = (IThingID) PortalSystem.getPortalSystem().acquireURI( alias );
        IMechanicsManager mm = PortalSystem.getComponentProvider( IMechanicsManager.class );
        IContainerMechanics cm = (IContainerMechanics) mm.getMechanics( containerID );
        return cm.isDescendantOrSelf( thingID, containerID );
    }


    // Resolves the alias and fetches its portlet bean for the current user. Only a bean that
    // implements IRuleEditingContextProxy yields a context; any other bean gives null. The proxy's
    // context must be an IPortalRuleEditingContext or the cast throws.
    public IPortalRuleEditingContext getRuleEditingContext(String ruleEditingContextURI ) throws PortalException {
        try {
            IPortalRuleEditingContext rec = null;

            IURI uri = PortalSystem.getPortalSystem().acquireURI( ruleEditingContextURI );
            IPortletProvider portletProvider = PortalSystem.getComponentProvider( IPortletProvider.class );

            IContext context = ContextFactory.acquireContext(true);


            IPortletBean portletBean = portletProvider.getPortletBean( uri, context.getUserID() );
            if ( !(portletBean instanceof IRuleEditingContextProxy) ) return null;

            IRuleEditingContextProxy proxy = (IRuleEditingContextProxy)portletBean;
            rec = (IPortalRuleEditingContext)proxy.getContext();
            return rec;
        }
        catch ( RuleException re ) {
            throw new PortalException( re );
        }
    }

    // Checks one rule's condition for userID without the FacesContext preparation the bulk lookups
    // perform. Any failure is logged and reported as false; a null rule also ends as false,
    // because evaluateCondition catches the exception.
    public boolean evaluateQuery( IThingID userID, IThingID ruleID ) {
        try {
            IRuleBuilder ruleBuilder = getRuleBuilder( true );
            IRule rule = getRuleFromThingID( ruleBuilder, ruleID );
            IRuleContext ruleContext = getRuleContext( true, userID );
            // Objects the rule refers to but cannot find do not raise an error; evaluateCondition
            // still returns false when the context then reports an undetermined object.
            ruleContext.getRuleContextPolicy().setShouldIgnoreMissingObjects( true );
            return evaluateCondition( userID, rule, ruleContext );
        }
        catch ( Exception e ) {
            rulesLogger.warn( e.getMessage(), e );
        }
        return false;
    }

    //////////////////////////////////////////////
    //External

    public IListView<IRuleView> getOrderedRules( IThingID ruleRootContainer) throws PortalException {
        // Order comes from the storage helper; getRuleForUser and getRuleResultForUser depend on
        // it, since they return the first match.
        return m_portalRulesStorage.getOrderedRules( ruleRootContainer );
    }


	// Walks the enabled rules under the container in order and returns the result of the first
	// rule whose condition holds and whose result is a string resolving to an IThingID. A matching
	// rule with any other result is skipped and the walk goes on. Returns null before the system
	// is fully started, when no FacesContext can be made, or when no rule qualifies.
	public IThingID getRuleResultForUser( IThingID ruleRootContainer, IThingID userID ) throws PortalException {
	    if ( PortalSystem.getState() != 3 )  // skip while we are starting up
	        return null;

        // Saved before anything changes, so finally can put the caller's class loader back.
        ClassLoader oldCL = Thread.currentThread().getContextClassLoader();
        ContextUtils.FacesContextDetails oldFC = null;

        FacesContext facesContext = null;

        try {
		    PerfUtil.actionStart( m_perfTokenRuleForUser );
		    // The caller's faces details are removed for the whole evaluation and restored in
		    // finally.
		    oldFC = ContextUtils.clearFacesContextDetails();

    	    /*
    	     * Must get the right classloader else we can't find objects
    	     */
            final String webAppName = getWebAppName();
            ServletContext servletContext = RuntimeUtilOsgi.getServletContext( webAppName );
            // Without the web app's servlet context no FacesContext can be built, so this throws,
            // naming the container.
            if ( servletContext == null ) {
                throw new PortalException(PortalrulesResources.class, "POP.012.0004.wm_xt_portalrules", new Object[]{ ruleRootContainer });
            }

            // Uses the live request when one is bound to the thread, wraps a raw Jetty Request, or
            // simulates one from the portal context. The later HttpServletRequest cast requires
            // every branch to yield one.
            Object currentRequest = PortalServlet.getCurrentRequest();
            // rules can be evaluated in InprocessServletRequest context, so we need to simulate HTTPRequest context for JSF life cycle.
            if ( currentRequest == null ) {
                currentRequest = new PortalInprocRequest( ContextFactory.acquireContext(true) );
            }
            // jetty request needs to be handled
            else if (currentRequest instanceof Request){
            	currentRequest = new JettyPortletRequestWrapper((HttpServletRequest)currentRequest);
            }
            
            Object currentResponse = PortalServlet.getCurrentResponse();
            // rules can be evaluated in InprocessServletRequest context, so we need to simulate HTTPRequest context for JSF life cycle.
            if ( currentResponse == null ) {
                currentResponse = new PortalInprocResponse();
            }

            ClassLoader contextClassLoader = ContextUtils.getWebAppClassLoader( servletContext );
            // Set before the factory lookups, because FactoryFinder locates the JSF factories
            // through the thread context class loader.
            Thread.currentThread().setContextClassLoader( contextClassLoader );

            final FacesContextFactory facesContextFactory = (FacesContextFactory) FactoryFinder.getFactory( FactoryFinder.FACES_CONTEXT_FACTORY );
            final LifecycleFactory lifecycleFactory = (LifecycleFactory) FactoryFinder.getFactory( FactoryFinder.LIFECYCLE_FACTORY );
            final Lifecycle lifecycle = lifecycleFactory.getLifecycle(LifecycleFactory.DEFAULT_LIFECYCLE);

            // This FacesContext is what the resolver built in preparePortalRuleContext reads from,
            // and it is released in finally.
            facesContext = facesContextFactory.getFacesContext( servletContext, currentRequest, currentResponse, lifecycle );

            if ( facesContext == null ) return null;

		    // The context must be prepared with the FacesContext before any rule runs, because the
		    // resolver stored in it reads from that FacesContext's request map.
		    IRuleContext ruleContext = getRuleContext( true );
            preparePortalRuleContext( facesContext, ruleContext, userID, ruleRootContainer, (HttpServletRequest)currentRequest );
		    IListView<IRuleView> ruleList = getOrderedRules( ruleRootContainer );

            Iterator<IRuleView> iterator = ruleList.iterator();
		    while ( iterator.hasNext() ) {
		    	IRuleView thingView = iterator.next();

		    	// Only an explicit Boolean.FALSE skips a rule; a missing or null isEnabled counts
		    	// as enabled.
		    	if (Boolean.FALSE.equals(thingView.getProperty("isEnabled"))) continue;

                IThingID ruleID = (IThingID)thingView.getURI();
                try {
                    PerfUtil.actionStart(m_perfTokenRuleFromRuleBuilder);
                    IRuleBuilder ruleBuilder = getRuleBuilder(true);
                    IRule rule = null;
                    if (thingView instanceof IRuleView) {
                    	rule = getRuleFromView(ruleBuilder, thingView);
                    }
                    else {
                    	rule = getRuleFromThingID(ruleBuilder, ruleID);
                    }
                    // A false or undetermined condition moves on to the next rule.
                    if ( !evaluateCondition( userID, rule, ruleContext))
                        continue;
                    // Has an effect only when debug logging is on for the rules logger.
                    reportMatch( userID, ruleID );
                    Object result = rule.evaluateResult( ruleContext );
                    if ((result instanceof String) == false) continue;
                    // A string result is resolved as a portal URI alias. If acquireURI returns
                    // null or a URI that is not an IThingID, the rule is skipped and the next one
                    // is tried.
                    result = PortalSystem.getPortalSystem().acquireURI(((String) result));
                    if ((result instanceof IThingID) == false) continue;
                    return ((IThingID) result);
                } catch  ( Exception e ) {
                    rulesLogger.warn( e.getMessage(), e );
                }
                finally {
                    PerfUtil.actionEnd(m_perfTokenRuleFromRuleBuilder);
                }
            }

			// if no rule has been matched, then just return null
		    return null;
        }
        catch (Exception e) {
            // Setup failures surface as PortalException, reusing the original exception when it
            // already is one.
            throw PortalException.reuseOrWrapException(e);
        }
        finally {
            PerfUtil.actionEnd(m_perfTokenRuleForUser);

            // must be done before restoring classloader
            if ( facesContext != null) {
                facesContext.release( );
                facesContext = null;
            }

            // Puts back the details cleared at the start; oldFC is still null if an exception came
            // before the clear call.
            ContextUtils.restoreFacesContextDetails( oldFC );

            Thread.currentThread().setContextClassLoader( oldCL );
        }
    }

	// Same setup and teardown as getRuleResultForUser, but collects the ID of every enabled rule
	// whose condition holds instead of stopping at the first. Returns null, not an empty
	// collection, when nothing matches, during startup, or when no FacesContext is created.
	public Collection<IThingID> getAllMatchingRulesForUser( IThingID ruleRootContainer, IThingID userID ) throws PortalException {
	    if ( PortalSystem.getState() != 3 )  // skip while we are starting up
	        return null;
	    

        ClassLoader oldCL = Thread.currentThread().getContextClassLoader();
        ContextUtils.FacesContextDetails oldFC = null;

        List<IThingID> results = null;

        FacesContext facesContext = null;

        try {
            PerfUtil.actionStart( m_perfTokenMatchingRulesForUser );
            oldFC = ContextUtils.clearFacesContextDetails( );

            /*
             * Must get the right classloader else we can't find objects
             */
            final String webAppName = getWebAppName( );
            ServletContext servletContext = RuntimeUtilOsgi.getServletContext( webAppName );

            Object currentRequest = PortalServlet.getCurrentRequest();
            // rules can be evaluated in InprocessServletRequest context, so we need to simulate HTTPRequest context for JSF life cycle.
            if ( currentRequest == null ) {
                currentRequest = new PortalInprocRequest( ContextFactory.acquireContext(true) );
            }
            // jetty request needs to be handled
            else if (currentRequest instanceof Request){
            	currentRequest = new JettyPortletRequestWrapper((HttpServletRequest)currentRequest);
            }
            
            Object currentResponse = PortalServlet.getCurrentResponse();
            // rules can be evaluated in InprocessServletRequest context, so we need to simulate HTTPRequest context for JSF life cycle.
            if ( currentResponse == null ) {
                currentResponse = new PortalInprocResponse();
            }

            ClassLoader contextClassLoader = ContextUtils.getWebAppClassLoader( servletContext );
            Thread.currentThread().setContextClassLoader( contextClassLoader );

            final FacesContextFactory facesContextFactory = (FacesContextFactory) FactoryFinder.getFactory( FactoryFinder.FACES_CONTEXT_FACTORY );
            final LifecycleFactory lifecycleFactory = (LifecycleFactory) FactoryFinder.getFactory( FactoryFinder.LIFECYCLE_FACTORY );
            final Lifecycle lifecycle = lifecycleFactory.getLifecycle(LifecycleFactory.DEFAULT_LIFECYCLE);

            facesContext = facesContextFactory.getFacesContext( servletContext, currentRequest, currentResponse, lifecycle );

            if ( facesContext == null ) return null;


            IRuleContext ruleContext = getRuleContext( true );
            preparePortalRuleContext( facesContext, ruleContext, userID, ruleRootContainer, (HttpServletRequest)currentRequest );
            IListView<IRuleView> ruleList = getOrderedRules( ruleRootContainer );

            Iterator<IRuleView> iterator = ruleList.iterator();
            while ( iterator.hasNext() ) {
                IRuleView thingView = iterator.next();

                if (Boolean.FALSE.equals(thingView.getProperty("isEnabled"))) continue;

                IThingID ruleID = (IThingID)thingView.getURI();
                try {
                    IRuleBuilder ruleBuilder = getRuleBuilder(true);
                    IRule rule = null;
                    if (thingView instanceof IRuleView) {
                        rule = getRuleFromView(ruleBuilder, thingView);
                    }
                    else {
                        rule = getRuleFromThingID(ruleBuilder, ruleID);
                    }
                    // The private evaluateQuery overload returns true or false by the same rules
                    // as evaluateCondition but records no perf timing.
                    if ( evaluateQuery( userID, rule, ruleContext) )  {
                        reportMatch( userID, ruleID );
                        // The list is created only on the first match, which is why no match
                        // returns null.
                        if ( results == null ) results = new ArrayList<IThingID>();
                        results.add(ruleID);
                    }
                }
                catch  ( Exception e ) {
                    rulesLogger.warn( e.getMessage(), e );
                }
            }
        }
        catch (Exception e) {
            throw PortalException.reuseOrWrapException(e);
        }
        finally {
            PerfUtil.actionEnd(m_perfTokenMatchingRulesForUser);

            if ( facesContext != null ) {
                facesContext.release( );
                facesContext = null;
            }

            Thread.currentThread().setContextClassLoader( oldCL );

            ContextUtils.restoreFacesContextDetails( oldFC );
        }

        // if no rule has been matched, then just return null
        return results;
    }



    // Same JSF setup as getRuleResultForUser, but returns the ID of the first enabled rule whose
    // condition holds, without evaluating its result term. Returns null during startup, when no
    // FacesContext is made, or when no rule matches.
    public IThingID getRuleForUser( IThingID ruleRootContainer, IThingID userID ) throws PortalException {
        if ( PortalSystem.getState() != 3 )  // skip while we are starting up
            return null;

        ClassLoader oldCL = Thread.currentThread().getContextClassLoader();
        ContextUtils.FacesContextDetails oldFC = null;

        FacesContext facesContext = null;

        try {
            PerfUtil.actionStart(m_perfTokenRuleForUser);

            oldFC = ContextUtils.clearFacesContextDetails( );

            /*
             * Must get the right classloader else we can't find objects
             */
            final String webappName = getWebAppName( );
            ServletContext servletContext = RuntimeUtilOsgi.getServletContext(webappName);

            Object currentRequest = PortalServlet.getCurrentRequest();
        	// rules can be evaluated in InprocessServletRequest context, so we need to simulate HTTPRequest context for JSF life cycle.
            if ( currentRequest == null ) {
            	currentRequest = new PortalInprocRequest( ContextFactory.acquireContext(true) );
            }
            // jetty request needs to be handled
            else if (currentRequest instanceof Request){
            	currentRequest = new JettyPortletRequestWrapper((HttpServletRequest)currentRequest);
            }
            
            Object currentResponse = PortalServlet.getCurrentResponse();
        	// rules can be evaluated in InprocessServletRequest context, so we need to simulate HTTPRequest context for JSF life cycle.
            if ( currentResponse == null ) {
            	currentResponse = new PortalInprocResponse();
            }

            ClassLoader contextClassLoader = ContextUtils.getWebAppClassLoader( servletContext );
            Thread.currentThread().setContextClassLoader( contextClassLoader );

            final FacesContextFactory facesContextFactory = (FacesContextFactory) FactoryFinder.getFactory( FactoryFinder.FACES_CONTEXT_FACTORY );
            final LifecycleFactory lifecycleFactory = (LifecycleFactory) FactoryFinder.getFactory( FactoryFinder.LIFECYCLE_FACTORY );
            final Lifecycle lifecycle = lifecycleFactory.getLifecycle(LifecycleFactory.DEFAULT_LIFECYCLE);

            facesContext = facesContextFactory.getFacesContext( servletContext, currentRequest, currentResponse, lifecycle );

            if ( facesContext == null ) return null;

            IRuleContext ruleContext = getRuleContext( true );
            preparePortalRuleContext( facesContext, ruleContext, userID, ruleRootContainer, (HttpServletRequest)currentRequest );
            IListView<IRuleView> ruleList = getOrderedRules( ruleRootContainer );

            Iterator<IRuleView> iterator = ruleList.iterator();
            while ( iterator.hasNext()) {
                IRuleView thingView = iterator.next();

                if ( Boolean.FALSE.equals(thingView.getProperty("isEnabled"))) continue;

                IThingID ruleID = (IThingID)thingView.getURI();
                try {
                    PerfUtil.actionStart(m_perfTokenRuleFromRuleBuilder);
                    IRuleBuilder ruleBuilder = getRuleBuilder( true );
                    IRule rule = null;
                    if (thingView instanceof IRuleView) {
                        rule = getRuleFromView(ruleBuilder, thingView);
                    }
                    else {
                        rule = getRuleFromThingID(ruleBuilder, ruleID);
                    }
                    if ( !evaluateCondition( userID, rule, ruleContext))
                        continue;
                    reportMatch( userID, ruleID );
                    // The first match wins, so the storage helper's ordering decides between
                    // overlapping rules.
                    return ruleID;
                }
                catch  ( Exception e )
                {
                    rulesLogger.warn( e.getMessage(), e );
                }
                finally {
                    PerfUtil.actionEnd(m_perfTokenRuleFromRuleBuilder);
                }
            }

            // if no rule has been matched, then just return null
            return null;
        }
        catch (Exception e) {
            throw PortalException.reuseOrWrapException(e);
        }
        finally {
            PerfUtil.actionEnd(m_perfTokenRuleForUser);
            if ( facesContext != null ) {
                facesContext.release( );
                facesContext = null;
            }

            Thread.currentThread().setContextClassLoader( oldCL );

            ContextUtils.restoreFacesContextDetails( oldFC );
        }
    }


    // Evaluates only the result term, in a fresh portal context for the current user and without
    // FacesContext preparation. A string result is resolved as a URI alias, a URI result is
    // returned as it is, and any other result gives null.
    public IURI getTargetURI(IThingID ruleID) throws PortalException {
    	try {
    		IRuleBuilder ruleBuilder = getRuleBuilder( true );
    		IRuleContext ruleContext = getRuleContext( true );
    		IRule rule = getRuleFromThingID(ruleBuilder, ruleID);
    		Object result = rule.getResultTerm().evaluate(ruleContext);
    		IURI targetURI = null;
	    	if (result instanceof String) {
	    		targetURI = PortalSystem.getPortalSystem().acquireURI(((String) result));
	    	}
	    	else if (result instanceof IURI) {
	    		targetURI = (IURI)result;
	    	}
	    	return targetURI;
		} catch (RuleException e) {
			throw new PortalException(e);
		}
    }

    // Exceptions from evaluation are logged and produce false, as does a true result when the
    // context reports an undetermined object.
    private boolean evaluateQuery(IThingID userID, IRule rule, IRuleContext ruleContext) {
        boolean result=false;

        try {
            result = rule.evaluateCondition(ruleContext);
            // if any of the objects in this rule are undetermined
            // then don't evaluate to true
            if (ruleContext.hasUndeterminedObject()) {
                result = false;
            }
        } catch ( Exception e ) {
            rulesLogger.warn( e.getMessage(), e );
        }

        return result;
    }

    // Same outcome rules as the evaluateQuery overload above, timed under the evalCondition perf
    // action, which ends in finally even on the early return from catch.
    private boolean evaluateCondition( IThingID userID, IRule rule, IRuleContext ruleContext) {
        boolean result=false;

        PerfUtil.actionStart( m_perfTokenEvaluateCondition );

        try {
            result = rule.evaluateCondition(ruleContext);
            // if any of the objects in this rule are undetermined
            // then don't evaluate to true
            if (ruleContext.hasUndeterminedObject()) {
                result = false;
            }
        } catch ( Exception e ) {
            rulesLogger.warn( e.getMessage(), e );
            return result;
        } finally {
            PerfUtil.actionEnd( m_perfTokenEvaluateCondition );
        }

        return result;
    }

	// Debug-only trace: logs the rule's name and the user, then reloads the rule to print its
	// condition through the parser's toString. Every failure is swallowed, so tracing cannot
	// change a match result.
	private void reportMatch(IThingID userID, IThingID ruleID) {
		if (rulesLogger.isDebugEnabled()) {
			try {
				rulesLogger.debug("matched rule" +
						" (" + ruleID.getThing().getName() + ") to user (" + userID + ")");
				IRuleBuilder ruleBuilder = getRuleBuilder( true );
				IRule rule = getRuleFromThingID(ruleBuilder, ruleID);
				rulesLogger.debug(ruleBuilder.getRuleParserInstance().toString( rule.getConditionTerm()));
			}
			catch (Exception e) {
				/* ignore */
			}
		}
	}

	////////////////////////////////////////
	// External

	@Override
	public void init( IComponentData componentData, String phase ) throws InitializationException
	{
	    // Base initialization runs before the storage helper starts, and shutdown stops the helper
	    // before the base teardown.
	    super.init( componentData, phase );

	    m_portalRulesStorage.init();
	}


	@Override
	public void shutdown() {
	    m_portalRulesStorage.shutdown();
	    super.shutdown();
	}


	// Fills in defaults before the base create. info becomes the next sibling position: a
	// container with 3 children gives "4". ruleStorage is compiled from ruleText and targetURI
	// when both are present; if either is missing and no storage was given, the thing is created
	// without ruleStorage.
	@Override
    public IThingID create( IThingID containerId, IThingID userId, int xtype, Map properties, Locale locale ) throws PortalException {
	    IThingID id = null;

	    // Assign default "info" property (position among the siblings) if not passed
        if ( properties.get( "info" ) == null ) {
            // The map is copied only when info is added, so in that case the caller's map is
            // untouched; when info was already given, the ruleStorage put below goes into the
            // caller's own map.
            properties = new HashMap(properties);
            IContainerMechanics containerMech = (IContainerMechanics) getManager().getMechanics(containerId);
            int countChildren = containerMech.listChildren(containerId).size();
            properties.put("info", String.valueOf(countChildren + 1));
        }

        // Build the ruleStorage (XML) property from "ruleText" + "targetURI" if not passed
	    String ruleStorage = (String) properties.get("ruleStorage");
	    if (StringTools.isEmpty(ruleStorage)) {
	    	String ruleText = (String)properties.get("ruleText");
	    	String targetURI = (String)properties.get(PROPERTY_TARGET_URI);
	        if (!StringTools.isEmpty(ruleText) && !StringTools.isEmpty(targetURI)) {
		    	ruleStorage = createRuleStorageXml(ruleText, targetURI);
		        properties.put("ruleStorage", ruleStorage);
	        }
	    }

	    id = super.create( containerId, userId, xtype, properties, locale );
	    return id;
	}

    // Parses ruleText into a condition term, wraps targetUri in a string constant as the result
    // term, and serializes both as a new rule that keeps the text under origText. Parse and build
    // errors surface as PortalException.
    protected String createRuleStorageXml(String ruleText, String targetUri) throws PortalException {
    	try {
			IRuleBuilder ruleBuilder = getRuleBuilder( true );

			IRuleParser parser = ruleBuilder.getRuleParserInstance();

			// make a compiled condition term
			ITerm condTerm = parser.parseTerm(ruleText);

			// make a result term
			IConstant resultTerm = (IConstant) ruleBuilder.createTerm(ruleBuilder.getConstantDef("string"));
			resultTerm.setConstant(targetUri);

			// make a rule
			IRule rule = ruleBuilder.createRule();
			// keep the original rule text
	        rule.getAttributes().put("origText", ruleText);

			rule.setConditionTerm(condTerm);
			rule.setResultTerm(resultTerm);

			// serialize the rule to XML
			String ruleStorage = ruleBuilder.toXml( rule);

			return ruleStorage;
		} catch (RuleException e) {
			throw new PortalException(e);
		}
    }

	// Cleans the incoming map in place, then fills in ruleStorage when only part of a rule is
	// supplied: targetURI alone reuses the stored condition text, and ruleText alone reuses the
	// stored string result. A change reported by the base update fires a rule-changed event on the
	// parent container.
	@Override
	public DifferenceMap updateProperties(IThingID itemId, IThingID userId,
			Map properties, Locale locale) throws PortalException {
        if ( properties != null ) {
                // A cached IRule object is never passed on as a property value.
                if ( properties.containsKey( "cachedRule" ) ) {
                    properties.remove( "cachedRule" );
                }

                /* Do not overwrite if description is empty */
                final String description = (String) properties.getOrDefault(DESCRIPTION_ATTR, null);
                if ( StringTools.isEmpty(description) ) {
                	properties.remove(DESCRIPTION_ATTR);
                }
        }

        String ruleText = (String)properties.get("ruleText");
	    String ruleStorage = (String)properties.get("ruleStorage");
	    String targetUri = (String)properties.get(PROPERTY_TARGET_URI);
        if (StringTools.isEmpty(ruleStorage)) {
        	// Only targetURI supplied: the stored rule's condition term is printed back to text,
        	// so the new XML keeps the old condition.
        	if (StringTools.notEmpty(targetUri)) {
        		if (StringTools.isEmpty(ruleText)) {
		        	try {
					    IRuleBuilder ruleBuilder = getRuleBuilder( true );
						IRule rule = getRuleFromThingID(ruleBuilder, itemId);
						ruleText =  ruleBuilder.getRuleParserInstance().toString( rule.getConditionTerm() );
					} catch (RuleException e) {
						throw new PortalException(e);
					}
        		}
        	}
        	else if (StringTools.notEmpty(ruleText) && StringTools.isEmpty(targetUri)) {
	        	try {
				    IRuleBuilder ruleBuilder = getRuleBuilder( true );
					IRule rule = getRuleFromThingID(ruleBuilder, itemId);
					ITerm resultTerm = rule.getResultTerm();
					if (resultTerm instanceof StringConstant) {
						targetUri = (String)((StringConstant)resultTerm).getConstant();
					}
				} catch (RuleException e) {
					throw new PortalException(e);
				}
        	}
        	// For example, ruleText "a" with no targetURI over a stored result "x" produces XML
        	// that pairs condition "a" with result "x".
        	if (StringTools.notEmpty(ruleText) && StringTools.notEmpty(targetUri)) {
		    	ruleStorage = createRuleStorageXml(ruleText, targetUri);
		        properties.put("ruleStorage", ruleStorage);
        	}
	    }
	    DifferenceMap diffMap = super.updateProperties( itemId, userId, properties, locale );
	    // The event fires only when the base update reports at least one changed property.
	    if ( diffMap != null && diffMap.size() > 0 ) {
	        m_portalRulesStorage.fireRuleChangedEvent( itemId.getThing().getParentID() );
	    }
	    return diffMap;
	}

	@Override
	public void delete(IThingID itemId) throws PortalException {
	    // The parent ID is read before the base delete runs, so the event can still name the
	    // parent container.
	    IThingID parentId = itemId.getThing().getParentID();
		super.delete(itemId);
        m_portalRulesStorage.fireRuleChangedEvent( parentId );
	}

	// Derived from getAccessEx, so the task privilege adjustments also apply to the int form.
	public int getAccess(IThingID itemId, IThingID userId, Map capabilities) throws PortalException {
		IRightSet rightSet = getAccessEx( itemId, userId );
		return rightSet.toInt() & 0x01FF; // keep only the lower nine right bits
	}

	// The admin user gets all rights outright. Otherwise rights start from the base access
	// mechanics, copied into a new RightSet. Items of type 50 and things without a loadable rule
	// return that set unchanged. When the rule names a task definition that exists, rights 2, 4
	// and 7 are each set or cleared according to the task type's create, modify or modify-vars,
	// and delete functional privileges.
	public IRightSet getAccessEx(IThingID itemId, IThingID userId) throws PortalException {
		if (userId.equals(itemId.getMetaContext().getUserService().getAdminUserID())) {
			return IAccessRight.ALL_RIGHTS;
		}

    	IAccessMechanics am = super.getAccessMechanics();
		// Calls the base accessor directly, not this class's getAccessMechanics, so the request
		// reaches the real mechanics instead of the proxy that routes back here.
		IRightSet rightSet = new RightSet((RightSet)am.getAccessEx(itemId, userId));

		if (itemId.getTypeID() == 50) return rightSet;

		IRuleBuilder ruleBuilder = getRuleBuilder(true);
		IRule rule = getRuleFromThingID(ruleBuilder, itemId);
		if (rule == null) return rightSet;
		Map<?, ?> attributes = rule.getAttributes();
		String tduri = (String)attributes.get("taskDefinitionURI");
		IURI taskDefURI = PortalSystem.getPortalSystem().acquireURI(tduri);
		// Only a resolved task definition URI, with a definition found for it, changes the rights.
		if (taskDefURI != null) {
			ITaskDefinition taskDef = TaskHelper.getTaskDefinitionService().getTaskDefinition(taskDefURI);
			if (taskDef != null) {
				String taskTypeID = taskDef.getTaskTypeID();
				// Each privilege check falls back to the matching base right when its alias does
				// not resolve; with no "<type>.privilege.deleterule", for example, right 7 stays
				// as the base set had it.
				boolean create = hasTaskFuncPrivAccess(taskTypeID + ".privilege.createrule", userId, rightSet.hasRight(2));
				boolean modify = hasTaskFuncPrivAccess(taskTypeID + ".privilege.modifyrule", userId, rightSet.hasRight(4));
				boolean modifyVars = hasTaskFuncPrivAccess(taskTypeID + ".privilege.modifyrulevars", userId, rightSet.hasRight(4));
				boolean delete = hasTaskFuncPrivAccess(taskTypeID + ".privilege.deleterule", userId, rightSet.hasRight(7));
				if (create) {
					rightSet.setRight(2);
				}
				else {
					rightSet.unsetRight(2);
				}
				// Either modify privilege is enough to keep or grant right 4.
				if (modify || modifyVars) {
					rightSet.setRight(4);
				}
				else {
					rightSet.unsetRight(4);
				}
				if (delete) {
					rightSet.setRight(7);
				}
				else {
					rightSet.unsetRight(7);
				}
			}
		}
		return rightSet;
	}

	// Overload that treats an unresolved privilege alias as no access.
	private boolean hasTaskFuncPrivAccess(String funcPrivAlias, IThingID userId) throws PortalException {
		return hasTaskFuncPrivAccess(funcPrivAlias, userId, false);
	}

	// A privilege that resolves is decided only by right 0 on it for the user; defaultAccess is
	// used only when the alias does not resolve.
	private boolean hasTaskFuncPrivAccess(String funcPrivAlias, IThingID userId, boolean defaultAccess) throws PortalException {
		IThingID funcPrivID = (IThingID) PortalSystem.getPortalSystem().acquireURI(funcPrivAlias);
		if (funcPrivID == null) {
			logger.debug("Functional Privilege not found: " + funcPrivAlias);
			return defaultAccess;
		}
		IAccessMechanics am = (IAccessMechanics) getManager().getMechanics( funcPrivID );
		IRightSet rightSet = am.getAccessEx(funcPrivID, userId);
		return rightSet.hasRight(0);
	}

    // During an upgrade the base mechanics are returned directly. Otherwise a dynamic proxy is
    // built on first use and cached, so getAccess and getAccessEx calls made through it are
    // answered by this class.
    @Override
    protected IAccessMechanics getAccessMechanics() throws PortalException {
        if ( BuildVersion.isUpgrade() ) {
            return super.getAccessMechanics();
        }

        if ( m_accessMechanicsProxy == null ) {
            IAccessMechanics am = super.getAccessMechanics();
            m_accessMechanicsProxy = (IAccessMechanics)
                Proxy.newProxyInstance( ObjectUtil.getClassLoader(), new Class[] { IAccessMechanics.class }, new AccessMechanicsProxy( am, this ) );
        }
        return m_accessMechanicsProxy;
    }

    // Invocation handler that sends getAccess and getAccessEx, matched by method name only, to the
    // rules mechanics and every other method to the wrapped access mechanics.
    static private class AccessMechanicsProxy implements InvocationHandler {
        private IAccessMechanics am;
        private PortalRulesMechanics prm;

        private AccessMechanicsProxy( IAccessMechanics am, PortalRulesMechanics prm ) {
            this.am = am;
            this.prm = prm;
        }

        @Override
        public Object invoke( Object proxy, Method method, Object[] args ) throws Throwable {
            String methodName = method.getName();
            try {
                if ( "getAccessEx".equals( methodName ) || "getAccess".equals( methodName ) ) {
                    return method.invoke( prm, args );
                }

                return method.invoke( am, args );
            }
            catch( Exception e ) {
                // Reflection wraps a target's exception in InvocationTargetException; an access
                // denial is unwrapped so callers see the PortalAccessException itself, while other
                // exceptions are rethrown as they were caught.
                if ( e.getCause() instanceof PortalAccessException ) {
                    throw e.getCause();
                }
                throw e;
            }
        }
    }

    // Makes missing objects non-fatal, then fills the FacesContext request map with user, request,
    // portalResource, System and ruleContainerID so binding expressions in rules can refer to them
    // by those names. A BindingExpressionResolver over the FacesContext becomes both the context's
    // binding evaluator and its _fc object.
    private void preparePortalRuleContext( final FacesContext facesContext, final IRuleContext ruleContext, final IThingID userID, final IThingID ruleRootContainerID, final HttpServletRequest currentRequest ) throws PortalException {
        try {
            PerfUtil.actionStart( m_perfTokenPreparePortalRuleContext );

            ruleContext.getRuleContextPolicy().setShouldIgnoreMissingObjects( true );
            IContext context = ContextFactory.acquireContext(true);
            // The user entry is the directory principal looked up by userID, not the portal
            // context's own user.
            IDirPrincipal dirUser = (IDirPrincipal) PortalSystem.getComponentProvider( IDirSystem.class ).lookup( userID );
            Map<String, Object> requestMap = facesContext.getExternalContext().getRequestMap();

            requestMap.put( "user", dirUser );
            // All three lookups pass a non-null request, real or simulated, so the wrapper is
            // always added from those paths.
            if ( currentRequest != null ) {
                requestMap.put("request", new CAFServletRequestWrapper( currentRequest ) );
            }
            requestMap.put( "portalResource", context.getCurrentResource() );
            requestMap.put( "System", new SystemBean() );
            requestMap.put( "ruleContainerID", ruleRootContainerID );

            final BindingExpressionResolver resolver = new BindingExpressionResolver( facesContext );

            ruleContext.setObject( RULE_FACES_CONTEXT, resolver );
            ruleContext.setBindingExpressionEvaluator( resolver );
        }
        catch (RuleException e) {
            throw new PortalException(e);
        }
        finally {
            PerfUtil.actionEnd( m_perfTokenPreparePortalRuleContext );
        }
    }

    // Applies the portal's client-side URI fix to the fixed web app path before the servlet
    // context lookup.
    private String getWebAppName() {
        return PortalSystem.fixClientSideURI( WEB_APP_NAME );
    }

}
