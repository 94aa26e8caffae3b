/*
 * Decides which stored rule applies to a user, and manages the rule items themselves. The enabled
 * rules of each rule container are loaded once into a per-container cache in ascending numeric
 * order of their "info" property. onSynchronousEvent rebuilds a container's cache when a
 * rule-changed event arrives, and create, updateProperties and delete assign the order number or
 * raise that event. getRuleForUser and getAllMatchingRulesForUser walk the cached order and call
 * evaluateQuery. evaluateQuery tests one rule's regular-expression criteria against the user's
 * directory data, the current request headers and the current resource, combining them with AND or
 * OR as the rule specifies.
 */
package com.talrero.portal.portlet.impl.wm_xt_rule.mechanics;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.impl.ContextFactory;
import com.talrero.portal.event.rules.IRuleChangedEvent;
import com.talrero.portal.framework.impl.PortalServlet;
import com.talrero.portal.mech.IMechanics;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.dir.IPrincipalAttributeMechanics;
import com.talrero.portal.mech.dir.IPrincipalMechanics;
import com.talrero.portal.mech.rules.IRuleMechanics;
import com.talrero.portal.mech.rules.IRuleView;
import com.talrero.portal.mech.storage.IContainerMechanics;
import com.talrero.portal.mech.storage.impl.BasicMechanics;
import com.talrero.portal.mech.view.IViewableMechanics;
import com.talrero.portal.portlet.impl.wm_xt_rule.IRuleConstants;
import com.talrero.portal.portlet.impl.wm_xt_rule.RuleThing;
import com.talrero.portal.service.dir.IDirConstants;
import com.talrero.portal.service.dir.IDirGroup;
import com.talrero.portal.service.dir.IDirPrincipal;
import com.talrero.portal.service.dir.IDirPrincipalList;
import com.talrero.portal.service.dir.IDirRole;
import com.talrero.portal.service.dir.IDirSystem;
import com.talrero.portal.service.dir.IDirUser;
import com.talrero.portal.service.meta2.thing.IThing;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.view.IListView;
import com.talrero.portal.service.view.IPagingCookie;
import com.talrero.portal.service.view.IView;
import com.talrero.portal.service.view.impl.BasePagingCookie;
import com.talrero.portal.service.view.impl.SimpleListView;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.util.Debug;
import com.talrero.rtl.util.PerfUtil;
import com.talrero.rtl.util.obj.DifferenceMap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.logging.log4j.Logger;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

/**
 * Registered as an immediate OSGi component under both IRuleMechanics and IMechanics, with name
 * and category wm_xt_rule, so it is activated as soon as its dependencies are satisfied rather
 * than on first lookup.
 */
@Component(
          immediate = true,
          service = { IRuleMechanics.class, IMechanics.class },
          property = { "name:String=wm_xt_rule", "category:String=wm_xt_rule" }
)
public class RuleMechanics extends BasicMechanics implements IRuleMechanics 
{

    protected static final String LOG_CATEGORY_NAME = "rules";

    // Logger for the "rules" category; all matching diagnostics in evaluateQuery and the two
    // lookup methods go here, and most are built only when its debug priority is enabled.
    protected static Logger m_logCategory;
    
    
    static 
    {
        m_logCategory = Debug.getLogCategory(LOG_CATEGORY_NAME);
    }
    
    // Performance action token shared by all instances; getRuleForUser and
    // getAllMatchingRulesForUser bracket their rule loops with actionStart and actionEnd on it.
    private static Object m_perfToken = PerfUtil.actionInit(
        "Portlet",
        "rule_evaluation"
    );

    // Cache from rule container id to that container's enabled rules, already sorted. An entry is
    // added on the first lookup for a container or replaced on a rule-changed event, and is never
    // removed on its own; read it through getOrderedRulesListMap, which creates it lazily.
    protected Map<IThingID,IListView<IRuleView>> m_orderedRulesListMap;

	public RuleMechanics() {
		super();
	}
	
	@Override
    @Activate
    protected void activate( Map<String, Object> config ) throws InitializationException
	{
		super.activate( config );
	}
	
	@Override
    @Deactivate
	protected void deactivate() 
	{
		super.deactivate();
	}
	
	public void shutdown()
	{
		// Dropping the map discards every cached rule list; a later lookup recreates an empty map
		// and reloads from storage.
		m_orderedRulesListMap = null;
		super.shutdown();
	}
	
	// Loads the container's children as one page of up to 1000 starting at 1, so children past the
	// first 1000 are not cached. RuleListView keeps only the enabled ones, and since storage sorts
	// by "sortid" the list is re-sorted by numeric info. The result replaces any cached list for
	// the container. Synchronized on the instance, as getOrderedRules is, so a rebuild and a
	// lookup cannot interleave on the shared map.
	protected synchronized IListView<IRuleView> initializeRuleCache(IThingID rootRuleContainer) throws PortalException
    {
        IMechanicsManager mechanicsManager = (IMechanicsManager)PortalSystem.getMechanicsProvider();        
        IContainerMechanics contMech = (IContainerMechanics) mechanicsManager.getMechanics(rootRuleContainer);
        IPagingCookie pagingCookie = new BasePagingCookie();
        pagingCookie.setPageSize(1000);
        pagingCookie.setStart(1);
        pagingCookie.setSort("sortid");
        IListView<? extends IView> orderedRulesChildren = contMech.listChildren(rootRuleContainer, pagingCookie, 3, 1);
        IListView<IRuleView> orderedRules = new RuleListView(orderedRulesChildren);
        orderedRules.sort(new RuleComparator());
        getOrderedRulesListMap().put(rootRuleContainer, orderedRules);
        return orderedRules;
    }
	
	// Rebuilds the cached list for the event's container immediately, so the next rule lookup sees
	// the change. A load failure is only logged, and because the map is written only after a
	// successful load, the previous cached list, if any, stays in place.
	public void onSynchronousEvent(IRuleChangedEvent ev)
	{
	    try
	    {
	        initializeRuleCache(ev.getRuleContainer());
	    }
	    catch (PortalException pe)
	    {
	        Debug.warn(pe);
	    }
	}
	
	@Override
    public IThingID create(IThingID containerId, IThingID userId, int xtype, Map properties, Locale locale)
	throws PortalException {
	    // When the caller supplies no info order number, the new rule is placed after the
	    // container's existing children: with 4 children already present, info becomes "5". The
	    // count includes every child, enabled or not.
	    if (properties.get("info") == null) //info is used as order number
	    {
	        // The properties are copied before the put so the caller's map is left unchanged.
	        properties = new HashMap(properties);
	        IContainerMechanics containerMech = (IContainerMechanics) getManager().getMechanics( containerId );
	        int countChildren = containerMech.listChildren(containerId).size();
	        properties.put("info", String.valueOf((countChildren+1)));
	    }
		return super.create(containerId, userId, xtype, properties, locale);
	}
	
	@Override
    public DifferenceMap updateProperties(IThingID itemId, IThingID userId, Map<String,? extends Object> properties, Locale locale)
    throws PortalException
    {
	    DifferenceMap diffMap = super.updateProperties(itemId, userId, properties, locale);
	    // Only a real change raises the rule-changed event for the rule's container; a null or
	    // empty difference map leaves the cache untouched.
	    if (diffMap != null && diffMap.size() > 0)
	    {
	        fireRuleChangedEvent(itemId.getThing().getParentID());
	    }
	    return diffMap;
	}
	
	@Override
    public void delete(IThingID itemId) throws PortalException {
	    // The container id comes from the rule's own thing, so it is read while the rule still
	    // exists; the event raised afterwards refreshes that container's cache.
	    IThingID parentId = itemId.getThing().getParentID();
		super.delete(itemId);
		fireRuleChangedEvent(parentId);
	}
	
	// Raises a rule-changed event for the given container; onSynchronousEvent handles this event
	// type by rebuilding that container's cached rule list.
	public void fireRuleChangedEvent(IThingID ruleContainerId) throws PortalException
	{
	    IRuleChangedEvent ruleEvent = new RuleChangedEvent(ruleContainerId);
	    ruleEvent.raise();
	}
	
	// Resolves the rule's stored target URI string through the portal system; the id must refer to
	// a RuleThing, otherwise the cast throws ClassCastException.
	public IURI getTargetURI(IThingID rule) throws PortalException
	{
	    String portletURI = ((RuleThing)rule.getThing()).getTargetURI();
	    return PortalSystem.getPortalSystem().acquireURI(portletURI);	        
	}
    
    // Returns the cached list, loading it on the first request for a container. The returned list
    // is the cached instance itself, shared by every caller until the next rebuild replaces it.
    public synchronized IListView<IRuleView> getOrderedRules(IThingID rootRuleContainer) throws PortalException
    {
        IListView<IRuleView> orderedList = getOrderedRulesListMap().get(rootRuleContainer);
        if (orderedList == null)
        {
           orderedList = initializeRuleCache(rootRuleContainer);
        }
        return orderedList;
    }
    
    // Returns the id of the first rule in cached order that evaluateQuery accepts, or null if none
    // does, so when several rules match, the one with the lowest info number wins. The performance
    // action is ended in finally, including on the early return and on exceptions.
    public IThingID getRuleForUser(IThingID ruleRootContainer, IThingID userID)
    throws PortalException
    {
        try
        {
            PerfUtil.actionStart(m_perfToken);
            IListView<? extends IView> ruleList = getOrderedRules(ruleRootContainer);
            for (Iterator<? extends IView> iterator = ruleList.iterator(); iterator.hasNext(); )
            {
                IView thingView = iterator.next();
                IThingID ruleID = (IThingID) thingView.getURI();
                if (evaluateQuery(userID, ruleID))
                {
                    if (Debug.hasDebugPriority(m_logCategory))
                    {
                        // A failure to read the rule name for the debug message is ignored, so
                        // logging can never change the result.
                        try
                        {
                            Debug.debug("** Rule: matched rule (" + ruleID.getThing().getName()+") to user (" + userID +")", m_logCategory);
                        }
                        catch (PortalException pe)
                        {
                        }
                    }
                    return ruleID;
                }
            }
        }
        finally
        {
            PerfUtil.actionEnd(m_perfToken);
        }
        return null;
    }
    
    // Same walk as getRuleForUser but collects every matching rule in order. The list is created
    // only on the first match, so the method returns null, not an empty collection, when no rule
    // matches.
    public Collection<IThingID> getAllMatchingRulesForUser(IThingID ruleRootContainer, IThingID userID)
    throws PortalException
    {
        List<IThingID> results = null;
        try
        {
            PerfUtil.actionStart(m_perfToken);
            IListView<? extends IView> ruleList = getOrderedRules(ruleRootContainer);
            for (Iterator<? extends IView> iterator = ruleList.iterator(); iterator.hasNext(); )
            {
                IView thingView = iterator.next();
                IThingID ruleID = (IThingID) thingView.getURI();
                if (evaluateQuery(userID, ruleID))
                {
                    try
                    {
                        Debug.debug("** Rule: matched rule (" + ruleID.getThing().getName()+") to user (" + userID +")", m_logCategory);
                    }
                    catch (PortalException pe)
                    {
                    }
                    if (results == null)
                    {
                        results = new ArrayList<IThingID>();
                    }
                    results.add(ruleID);
                }
            }
        }
        finally
        {
            PerfUtil.actionEnd(m_perfToken);
        }
        return results;
    }
    
    public IThingID getRuleResultForUser(IThingID ruleRootContainer, IThingID userID)
    throws PortalException
    {
        return null;
    }


    // Evaluates one rule against one user. Each criterion runs only if the rule configures it, in
    // this fixed order: user DN, directory domain, group or role DN, user attributes, request
    // headers, parent resource, resource type, resource properties. Under AND the first failing
    // criterion returns false; under OR the first passing one returns true. Any exception,
    // including an invalid regular expression, is logged and yields false.
    public boolean evaluateQuery(IThingID userID, IThingID ruleID)
    {
        boolean bValid = false;
        try
        {
            IDirSystem dirSystem = (IDirSystem)PortalSystem.getDirectoryProvider();
            IDirPrincipal dirPrincipal = (IDirPrincipal)dirSystem.lookup(userID);
            // Only principals of user type can match; an unknown id, or the id of a group or role,
            // gives false before any rule property is read.
            if (dirPrincipal == null || dirPrincipal.getType() != IDirConstants.USER_TYPE)
            {
                return false;
            }
            IDirUser user = (IDirUser)dirPrincipal;            

            
            ContextFactory.acquireContext(true);
            IMechanicsManager mechManager = getManager();

            IThing ruleThing = ruleID.getThing();
            // A rule id whose thing is not a RuleThing never matches.
            if (!(ruleThing instanceof RuleThing))
            {
                return false;
            }
            RuleThing rule = (RuleThing)ruleThing;
            
            // bValid holds the outcome of the most recently evaluated criterion and decides the
            // result after the last check.
            boolean bAndQuery = rule.getDoAndQuery();
            String userDnStr = rule.getUserDnExpression();
            if (!StringTools.isEmpty(userDnStr))
            {
                // matches() requires the whole DN to fit the expression, not a substring: the
                // expression a.* matches "abc", but the expression b matches only "b". CANON_EQ
                // makes canonically equivalent Unicode forms compare equal.
                bValid = Pattern.compile(userDnStr, Pattern.CANON_EQ).matcher(user.getDN()).matches();
                if (Debug.hasDebugPriority(m_logCategory))
                {
                    StringBuffer buff = new StringBuffer(128);
                    buff.append("checking user_dn for rule: ").append(rule.getName()).append(Debug.lineSeparator);
                    buff.append("regex = ").append(userDnStr).append(Debug.lineSeparator);
                    buff.append("userDn = ").append(user.getDN()).append(Debug.lineSeparator);
                    buff.append("match = ").append(bValid).append(Debug.lineSeparator);
                    Debug.debug(buff.toString(), m_logCategory);
                }
                // This pair of tests follows every criterion: under AND a miss ends evaluation
                // with false, under OR a hit ends it with true, and otherwise control falls
                // through to the next configured criterion.
                if (bAndQuery && !bValid)
                {
                    return false;
                }
                if (!bAndQuery && bValid)
                {
                    return true;
                }
            }
            
            String domainStr = rule.getDomainNameExpression();
            if (!StringTools.isEmpty(domainStr))
            {
                // The domain tested is the name of the directory service thing the user comes
                // from.
                bValid = Pattern.compile(domainStr, Pattern.CANON_EQ).matcher(user.getDirectoryServiceThingID().getThing().getName()).matches();
                if (Debug.hasDebugPriority(m_logCategory))
                {
                    StringBuffer buff = new StringBuffer(128);
                    buff.append("checking domain for rule: ").append(rule.getName()).append(Debug.lineSeparator);
                    buff.append("regex = ").append(domainStr).append(Debug.lineSeparator);
                    buff.append("userDomain = ").append(user.getDirectoryServiceThingID().getThing().getName()).append(Debug.lineSeparator);
                    buff.append("match = ").append(bValid).append(Debug.lineSeparator);
                    Debug.debug(buff.toString(), m_logCategory);
                }
                if (bAndQuery && !bValid)
                {
                    return false;
                }
                if (!bAndQuery && bValid)
                {
                    return true;
                }
            }
            
            String groupStr = rule.getGroupDnExpression();
            if (!StringTools.isEmpty(groupStr))
            {
                // the group/role check accumulates over memberships only, not over earlier checks
                bValid = false;
                // Groups and roles are tested with the same expression, and one matching group DN
                // or role DN is enough for this criterion to pass; a user with no memberships
                // fails it.
                IPrincipalMechanics principalMechanics = (IPrincipalMechanics)mechManager.getMechanics("principal");
                IDirPrincipalList memberships = principalMechanics.getGroupMembership(user.getURI());
                for (Iterator<?> it = memberships.iterator(); it.hasNext();)
                {
                    IDirGroup group = (IDirGroup) it.next();
                    bValid |= Pattern.compile(groupStr, Pattern.CANON_EQ).matcher(group.getDN()).matches();
                    if (Debug.hasDebugPriority(m_logCategory))
                    {
                        StringBuffer buff = new StringBuffer(128);
                        buff.append("checking group_dn for rule: ").append(rule.getName()).append(Debug.lineSeparator);
                        buff.append("regex = ").append(groupStr).append(Debug.lineSeparator);
                        buff.append("groupDn = ").append(group.getDN()).append(Debug.lineSeparator);
                        buff.append("match = ").append(bValid).append(Debug.lineSeparator);
                        Debug.debug(buff.toString(), m_logCategory);
                    }
                }
                principalMechanics = (IPrincipalMechanics)mechManager.getMechanics("principal");
                
                memberships = principalMechanics.getRoleMembership(user.getURI());
                for (Iterator<?> it = memberships.iterator(); it.hasNext();)
                {
                    IDirRole role = (IDirRole) it.next();
                    bValid |= Pattern.compile(groupStr, Pattern.CANON_EQ).matcher(role.getDN()).matches();
                    if (Debug.hasDebugPriority(m_logCategory))
                    {
                        StringBuffer buff = new StringBuffer(128);
                        buff.append("checking role_dn for rule: ").append(rule.getName()).append(Debug.lineSeparator);
                        buff.append("regex = ").append(groupStr).append(Debug.lineSeparator);
                        buff.append("roleDn = ").append(role.getDN()).append(Debug.lineSeparator);
                        buff.append("match = ").append(bValid).append(Debug.lineSeparator);
                        Debug.debug(buff.toString(), m_logCategory);
                    }
                }
                
                if (bAndQuery && !bValid)
                {
                    return false;
                }
                if (!bAndQuery && bValid)
                {
                    return true;
                }
            }
            
            String userAttrExpressions = rule.getUserAttributeExpressions();
            // Each comma-separated entry has the form name=regex and is split at '='; entries
            // missing either side are skipped without touching bValid. With
            // "dept=sales.*,title=Manager", AND mode needs dept to start with sales and title to
            // be exactly Manager, while OR mode accepts either one.
            if (!StringTools.isEmpty(userAttrExpressions))
            {
                IPrincipalAttributeMechanics princAttrMechanics = (IPrincipalAttributeMechanics)getManager().getMechanics("principalattribute");
                // Attributes are read for the user's directory URI. A missing attribute counts as
                // a failed match, and a non-String value fails the cast, which the catch turns
                // into false for the whole rule.
                Map<?,?> princAttrMap = princAttrMechanics.getAllAttributes(user.getDirectoryURI());
                List<String> exprList = StringTools.getListFromCsv(userAttrExpressions);
                for (Iterator<String> attrIterator = exprList.iterator(); attrIterator.hasNext();)
                {
                    String tempStr = attrIterator.next();
                    String attrNameStr = StringTools.getFirstSegment(tempStr, "=");
                    String attrValueStr = StringTools.getLastSegment(tempStr, "=", false);
                    if (!StringTools.isEmpty(attrNameStr) && !StringTools.isEmpty(attrValueStr))
                    {
                        // we have the attr name, we need to check the corresponding attr value
                        String attrValue = (String)princAttrMap.get(attrNameStr);
                        if (attrValue == null)
                        {
                            bValid = false;
                        }
                        else
                        {
                            bValid = Pattern.compile(attrValueStr, Pattern.CANON_EQ).matcher(attrValue).matches();
                        }
                        if (Debug.hasDebugPriority(m_logCategory))
                        {
                            StringBuffer buff = new StringBuffer(128);
                            buff.append("checking user attr for rule: ").append(rule.getName()).append(Debug.lineSeparator);
                            buff.append("attrName = ").append(attrNameStr).append(Debug.lineSeparator);
                            buff.append("attrValue regex = ").append(attrValueStr).append(Debug.lineSeparator);
                            buff.append("attr actual value = ").append(attrValue).append(Debug.lineSeparator);
                            buff.append("match = ").append(bValid).append(Debug.lineSeparator);
                            Debug.debug(buff.toString(), m_logCategory);
                        }
                        if (bAndQuery && !bValid)
                        {
                            return false;
                        }
                        if (!bAndQuery && bValid)
                        {
                            return true;
                        }
                    }
                }
            }
            
            String headerExpressions = rule.getRequestHeaderExpressions();
            if (!StringTools.isEmpty(headerExpressions))
            {
                List<String> exprList = StringTools.getListFromCsv(headerExpressions);
                for (Iterator<String> headerIterator = exprList.iterator(); headerIterator.hasNext();)
                {
                    String tempStr = headerIterator.next();
                    String headerNameStr = StringTools.getFirstSegment(tempStr, "=");
                    String headerValueStr = StringTools.getLastSegment(tempStr, "=", false);
                    if (!StringTools.isEmpty(headerNameStr) && !StringTools.isEmpty(headerValueStr))
                    {
                        // we have the header name, we need to check the corresponding header value
                        String actualValue = PortalServlet.getCurrentRequest().getHeader(headerNameStr);
                        if (actualValue == null)
                        {
                            bValid = false;
                        }
                        else
                        {
                            bValid = Pattern.compile(headerValueStr, Pattern.CANON_EQ).matcher(actualValue).matches();
                        }
                        if (Debug.hasDebugPriority(m_logCategory))
                        {
                            StringBuffer buff = new StringBuffer(128);
                            buff.append("checking header value for rule: ").append(rule.getName()).append(Debug.lineSeparator);
                            buff.append("headerName = ").append(headerNameStr).append(Debug.lineSeparator);
                            buff.append("headerValue regex = ").append(headerValueStr).append(Debug.lineSeparator);
                            buff.append("header actual value = ").append(actualValue).append(Debug.lineSeparator);
                            buff.append("match = ").append(bValid).append(Debug.lineSeparator);
                            Debug.debug(buff.toString(), m_logCategory);
                        }
                        if (bAndQuery && !bValid)
                        {
                            return false;
                        }
                        if (!bAndQuery && bValid)
                        {
                            return true;
                        }
                    }
                }
            }
            
            // The current resource is looked up under the name "current.resource" and is used only
            // when it resolves to a thing id; without one, all three resource criteria below are
            // skipped even when the rule configures them.
            IURI currentResourceURI = PortalSystem.getPortalSystem().acquireURI("current.resource");
            IThingID currentResourceID = null;
            if (currentResourceURI != null && currentResourceURI instanceof IThingID)
            {
                currentResourceID = (IThingID)currentResourceURI; 
            }
            String parentResourceID = rule.getParentResourceID();
            if (currentResourceID != null && !StringTools.isEmpty(parentResourceID))
            {
                IURI parentResourceURI = PortalSystem.getPortalSystem().acquireURI(parentResourceID);
                if (parentResourceURI != null && parentResourceURI instanceof IThingID)
                {
                    // The parent resource criterion passes when the current resource is the
                    // configured resource itself or lies anywhere below it in the parent chain.
                    if (parentResourceURI.equals(currentResourceURI))
                    {
                        bValid = true;
                    }
                    else
                    {
                        bValid = isDescendent((IThingID)parentResourceURI, currentResourceID);
                    }
                    if (Debug.hasDebugPriority(m_logCategory))
                    {
                        StringBuffer buff = new StringBuffer(128);
                        buff.append("checking parentResourceID for rule: ").append(rule.getName()).append(Debug.lineSeparator);
                        buff.append("parentResourceID = ").append(parentResourceID).append(Debug.lineSeparator);
                        buff.append("currentResourceURI = ").append(currentResourceURI.toString()).append(Debug.lineSeparator);
                        buff.append("match = ").append(bValid).append(Debug.lineSeparator);
                        Debug.debug(buff.toString(), m_logCategory);
                    }
                }
                if (bAndQuery && !bValid)
                {
                    return false;
                }
                if (!bAndQuery && bValid)
                {
                    return true;
                }
            }
            
            String resourceType = rule.getResourceType();
            if (currentResourceID != null && !StringTools.isEmpty(resourceType))
            {
                IURI resourceTypeURI = PortalSystem.getPortalSystem().acquireURI(resourceType);
                if (resourceTypeURI != null && resourceTypeURI instanceof IThingID)
                {
                    IThing thing = ((IThingID)resourceTypeURI).getThing();
                    // Compares the database id of the configured type thing with the current
                    // resource's xtype id.
                    bValid = (thing.getDbID().intValue() == currentResourceID.getXTypeID());
                    if (Debug.hasDebugPriority(m_logCategory))
                    {
                        StringBuffer buff = new StringBuffer(128);
                        buff.append("checking resourceType for rule: ").append(rule.getName()).append(Debug.lineSeparator);
                        buff.append("resourceType = ").append(resourceType).append(Debug.lineSeparator);
                        buff.append("currentResourceURI = ").append(currentResourceURI.toString()).append(Debug.lineSeparator);
                        buff.append("match = ").append(bValid).append(Debug.lineSeparator);
                        Debug.debug(buff.toString(), m_logCategory);
                    }
                    if (bAndQuery && !bValid)
                    {
                        return false;
                    }
                    if (!bAndQuery && bValid)
                    {
                        return true;
                    }
                }
            }
            
            String resourceProperty = rule.getResourceProperty();
            if (currentResourceID != null && !StringTools.isEmpty(resourceProperty))
            {
                IViewableMechanics viewableMech = (IViewableMechanics)mechManager.getMechanics(currentResourceID);
                // The current resource is viewed as the evaluated user, so property values are the
                // ones that user's view returns. The entries use the same name=regex list form and
                // skip rules as the user attribute check.
                IView currentResourceView = viewableMech.view(currentResourceID, userID);
                List<String> propList = StringTools.getListFromCsv(resourceProperty);
                for (Iterator<String> attrIterator = propList.iterator(); attrIterator.hasNext();)
                {
                    String tempStr = attrIterator.next();
                    String attrNameStr = StringTools.getFirstSegment(tempStr, "=");
                    String attrValueStr = StringTools.getLastSegment(tempStr, "=", false);
                    if (!StringTools.isEmpty(attrNameStr) && !StringTools.isEmpty(attrValueStr))
                    {
                        // we have the attr name, we need to check the corresponding attr value
                        String attrValue = (String)currentResourceView.getProperty(attrNameStr);
                        if (attrValue == null)
                        {
                            bValid = false;
                        }
                        else
                        {
                            bValid = Pattern.compile(attrValueStr, Pattern.CANON_EQ).matcher(attrValue).matches();
                        }
                        if (Debug.hasDebugPriority(m_logCategory))
                        {
                            StringBuffer buff = new StringBuffer(128);
                            buff.append("checking resource property for rule: ").append(rule.getName()).append(Debug.lineSeparator);
                            buff.append("attrName = ").append(attrNameStr).append(Debug.lineSeparator);
                            buff.append("attrValue regex = ").append(attrValueStr).append(Debug.lineSeparator);
                            buff.append("attr actual value = ").append(attrValue).append(Debug.lineSeparator);
                            buff.append("match = ").append(bValid).append(Debug.lineSeparator);
                            Debug.debug(buff.toString(), m_logCategory);
                        }
                        if (bAndQuery && !bValid)
                        {
                            return false;
                        }
                        if (!bAndQuery && bValid)
                        {
                            return true;
                        }
                    }
                }
            }

            // Reaching this point under AND means no configured criterion failed, yet true still
            // needs at least one criterion to have set bValid, so an AND rule with nothing
            // configured never matches; under OR it means nothing passed.
            if (bAndQuery && bValid) 
            {
                return true;
            }
            return false;
        }
        catch (Exception e)
        {
            Debug.warn("Exception evaluating Rule query: " + e.getMessage(), e, m_logCategory);
            return false;
        }
    }
	
	// Creates the map lazily, so it also reappears after shutdown has cleared it. It is a plain
	// HashMap, reached from getOrderedRules and initializeRuleCache under the instance lock.
	protected Map<IThingID,IListView<IRuleView>> getOrderedRulesListMap()
	{
	    if (m_orderedRulesListMap == null)
	    {
	        m_orderedRulesListMap = new HashMap();
	    }
	    return m_orderedRulesListMap;
	}
	
	// Cached form of a container's child list: only children whose thing state equals 1 are
	// copied, each as a RuleView snapshot, and the source list's paging cookie is kept. Building
	// it resolves one thing per child.
	class RuleListView extends SimpleListView<IRuleView>
	{
        private static final long serialVersionUID = 3541676447696395400L;

        public RuleListView(IListView<? extends IView> thingList) throws PortalException
		{
			for(Iterator<? extends IView> it = thingList.iterator(); it.hasNext(); ) {
				IView view = it.next();
	            if (((IThingID) view.getURI()).getThing().getState() == 1) {
	                add(new RuleView(view));
	            }
			}
			setCookie(thingList.getCookie());
		}

	}

	// Snapshot of a rule's properties taken when the cache is built. Values stay as loaded until
	// the next rebuild, except name and description, which getProperty reads from the live thing
	// on each call.
	class RuleView implements IRuleView
	{
        private static final long serialVersionUID = -943944403318911000L;
   	    
        protected Map<String,Object> m_propMap = new HashMap();
	    protected IThingID m_thingID = null; 
        
        public RuleView(IView view) throws PortalException {
	        m_thingID = (IThingID)view.getURI();
	        for (int i=0; i<IRuleConstants.ALL_PROPS.length; i++)
	        {
	            m_propMap.put(IRuleConstants.ALL_PROPS[i], view.getProperty(IRuleConstants.ALL_PROPS[i]));
	        }
		    m_propMap.put("name", view.getProperty("name"));
	        m_propMap.put("description", view.getProperty("description"));
	        m_propMap.put("info", view.getProperty("info"));
		}
	    
        /**
         * name and description bypass the snapshot and come from the thing, so a rename shows here
         * without a rebuild, while getProperties and getPropertyNames still expose the values
         * stored at load time.
         */
        public Object getProperty(String name) throws PortalException {
	        if ("name".equals(name))
	         {
	            return m_thingID.getThing().getName();
	         }
	        if ("description".equals(name))
	         {
	           return m_thingID.getThing().getDescription();
	         }
            return m_propMap.get(name);
        }
        
        public Map<String, Object> getProperties() throws PortalException {
            // The internal map itself is returned, so a caller's changes alter the cached rule
            // view.
            return m_propMap;
        }
        
        public Collection<String> getPropertyNames() throws PortalException {
            return m_propMap.keySet();
        }

	    public IURI getURI() throws PortalException {
	        return m_thingID;
	    }
	    
	}
	
	// Orders views by the numeric value of info, ascending, with views lacking info placed after
	// all numbered ones. Comparing as integers puts "2" before "10", which a string comparison
	// would reverse. A non-numeric info or a failed property read is logged and treated as equal,
	// leaving that pair's relative order to the sort.
	class RuleComparator implements Comparator<IView>
	{

        public int compare(IView o1, IView o2)
        {
            try
            {
                String o1info = (String)o1.getProperty("info");
                String o2info = (String)o2.getProperty("info");
                if (o1info == null)
                {
                    return o2info == null ? 0 : 1;
                }
                if (o2info == null)
                {
                    return -1;
                }
                return new Integer(o1info).compareTo(new Integer(o2info));
            }
            catch (Exception e)
            {
            	Debug.warn("error possibly causing incorrect rule order evaluation: "+e.getMessage(),e);
                return 0;
            }
            
        }
	    
	}
	
	// Walks upward from the target's parent, returning true when the given parent appears anywhere
	// in the chain. The target itself is not counted, and the walk stops with false at a thing
	// that has no parent or cannot be resolved.
	protected boolean isDescendent(IThingID parentID, IThingID targetID) throws PortalException
    {
        IThing thing = targetID.getThing();
    	IThingID primaryParentID = (thing != null) ? thing.getParentID() : null;
        while (primaryParentID != null) {
	        if (primaryParentID.equals(parentID)) {
	            return true;
	        }
	        thing = primaryParentID.getThing();
	    	primaryParentID = (thing != null) ? thing.getParentID() : null;
        }
        return false;
    }
	
}
