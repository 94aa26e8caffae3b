/*
 * Keeps a cache of sorted rule views for each rule container and drops an entry when a
 * rule-changed event names that container. getOrderedRules looks the container up in the map. On a
 * miss, initializeRuleCache lists the container's children, keeps those whose thing is in state 1,
 * wraps each in a RuleView, sorts them with RuleComparator and stores the list. init must run
 * first so that onSynchronousEvent is registered and can evict stale entries. The map is shared
 * state guarded by the instance lock of the synchronized methods.
 */
package com.talrero.portal.portlet.wm_xt_portalrules.mechanics;

import com.talrero.portal.event.rules.IRuleChangedEvent;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.rules.IRuleView;
import com.talrero.portal.mech.storage.IContainerMechanics;
import com.talrero.portal.portlet.wm_xt_portalrules.PortalrulesThing;
import com.talrero.portal.service.meta2.access.RightSet;
import com.talrero.portal.service.meta2.thing.IThing;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.view.IListView;
import com.talrero.portal.service.view.IPagingCookie;
import com.talrero.portal.service.view.IView;
import com.talrero.portal.service.view.impl.BasePagingCookie;
import com.talrero.portal.service.view.impl.SimpleListView;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;

import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PortalRulesStorageHelper implements IRuleChangedEvent.ISynchronousListener {

	private Logger logger = LoggerFactory.getLogger(this.getClass());
	
    /**
     * Created lazily by getOrderedRulesListMap and set to null on shutdown; it is a plain HashMap,
     * and the removal in onSynchronousEvent holds the same lock as the synchronized readers.
     */
    protected Map<IThingID,IListView<IRuleView>> m_orderedRulesListMap;

    public void init() throws com.talrero.portal.system.init.InitializationException {
        // Registering is the only way entries get evicted; without init a cached list stays until
        // shutdown.
        IRuleChangedEvent.SynchronousListeners.add(this);
    }

    public void shutdown() {
        IRuleChangedEvent.SynchronousListeners.remove(this);
        // Dropping the map discards every cached list; a later getOrderedRules recreates an empty
        // map and rebuilds lists on demand.
        m_orderedRulesListMap = null;
    }

    public void fireRuleChangedEvent(final IThingID ruleContainerId) throws com.talrero.portal.PortalException {
        final IRuleChangedEvent ruleEvent = new PortalRuleChangedEvent(ruleContainerId);
        // When this helper is registered, raising the event reaches onSynchronousEvent, which
        // removes the cached list for the container the event reports.
        ruleEvent.raise();
    }

    public synchronized void onSynchronousEvent(final IRuleChangedEvent ev) {
        getOrderedRulesListMap().remove(ev.getRuleContainer());
    }

    public synchronized IListView<IRuleView> getOrderedRules(final IThingID ruleRootContainer) throws com.talrero.portal.PortalException {
        IListView<IRuleView> orderedList = getOrderedRulesListMap().get(ruleRootContainer);

        // A hit returns the same list instance to every caller, so all callers share it until an
        // event evicts it.
        if (orderedList == null) {
            orderedList = initializeRuleCache(ruleRootContainer);
        }

        return orderedList;
    }

    protected synchronized IListView<IRuleView> initializeRuleCache(final IThingID rootRuleContainer) throws com.talrero.portal.PortalException {
        // get an ordered list of all the rule nodes under rootRuleContainer
        final IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
        final IContainerMechanics contMech = (IContainerMechanics) mm.getMechanics(rootRuleContainer);
        final IPagingCookie pagingCookie = new BasePagingCookie();
        // Only this one page of up to 1000 children, starting at 1, is requested; no further pages
        // are fetched.
        pagingCookie.setPageSize(1000);
        pagingCookie.setStart(1);
        pagingCookie.setSort("sortid");
        final IListView<? extends IView> orderedRulesChildren = contMech.listChildren(rootRuleContainer, pagingCookie, 3,new RightSet(new int[]{0}));
        final IListView<IRuleView> orderedRules = new SimpleListView<IRuleView>();

        for (final Iterator<? extends IView> it = orderedRulesChildren.iterator(); it.hasNext();) {
            final IView view = it.next();

            // only rules whose thing is in state 1 are cached
            if(((IThingID)view.getURI()).getThing().getState() == 1){
	            // Each RuleView copies five properties now, but it still reads name, description
	            // and, for a PortalrulesThing, isEnabled from the live thing.
	            orderedRules.add(new RuleView(view));
            }
        }
        orderedRules.setCookie(orderedRulesChildren.getCookie());
        // RuleComparator's numeric "info" order replaces the "sortid" order of the listing.
        orderedRules.sort(new RuleComparator());

        getOrderedRulesListMap().put(rootRuleContainer,orderedRules);

        return orderedRules;
    }

    /**
     * This method is not synchronized itself; each caller shown is synchronized. Because it
     * creates the map lazily, it also works after shutdown has nulled it.
     */
    protected Map<IThingID,IListView<IRuleView>> getOrderedRulesListMap() {
        if (m_orderedRulesListMap == null) {
            m_orderedRulesListMap = new HashMap<IThingID,IListView<IRuleView>>();
        }

        return m_orderedRulesListMap;
    }

    class RuleView implements IRuleView {
        private static final long serialVersionUID = 3519024258154771129L;
        protected Map<String,Object> m_propMap = new HashMap<String,Object>();
        protected IThingID m_thingID = null;

        /**
         * Only ruleStorage, name, description, isEnabled and info are copied, so getProperty
         * returns null for any other name.
         */
        public RuleView(final IView view) throws com.talrero.portal.PortalException  {
        	m_thingID =(IThingID)view.getURI();
            m_propMap.put("ruleStorage", view.getProperty("ruleStorage"));
            m_propMap.put("name", view.getProperty("name"));
            m_propMap.put("description",view.getProperty("description"));
            m_propMap.put("isEnabled",view.getProperty("isEnabled"));
            m_propMap.put("info",view.getProperty("info"));

        }

        public Object getProperty(final String name) throws com.talrero.portal.PortalException {
            if("name".equals(name)) {
            	return m_thingID.getThing().getName();
            } else if("description".equals(name)) {
            	return m_thingID.getThing().getDescription();
            } else if ("isEnabled".equals(name)) {
            	final IThing thing = m_thingID.getThing();
            	// For other thing types, isEnabled falls back to the value copied at construction.
            	if (thing instanceof PortalrulesThing) {
            	    return ((PortalrulesThing) thing).getIsEnabled();
            	}
            }

            return m_propMap.get(name);
        }

        public Map<String,Object> getProperties() throws com.talrero.portal.PortalException {
            // Returns the backing map itself, with construction-time values, not the live name or
            // description that getProperty gives.
            return m_propMap;
        }

        public Collection<String> getPropertyNames() throws com.talrero.portal.PortalException {
            return m_propMap.keySet();
        }

        public IURI getURI() throws com.talrero.portal.PortalException {
            return m_thingID;
        }
    }

    /**
     * Orders views ascending by the integer value of "info", with null info last; for example "2"
     * sorts before "10", unlike a string comparison.
     */
    class RuleComparator implements Comparator<IView> {
        public int compare(final IView o1, final IView o2) {
            int results = 0;

            try {
                final String o1info = (String) o1.getProperty("info");
                final String o2info = (String) o2.getProperty("info");

                if (o1info == null) {
                    // When both values are null the two views compare as equal.
                    return o2info == null ? 0 : 1;
                } else if (o2info == null) {
                    return -1;
                } else {
                    // results records which parse fails: 1 if o1info throws, so o1 sorts after; -1
                    // if only o2info throws. For example "abc" vs "5" gives 1, and "5" vs "abc"
                    // gives -1.
                    results = 1;
                }

                final Integer o1Int = new Integer(o1info);
                results = -1;
                final Integer o2Int = new Integer(o2info);
                results = 0;

                // The comparison is numeric, so "7" and "07" compare equal.
                return o1Int.compareTo(o2Int);
            } catch(final NumberFormatException e){
            } catch (final Exception e) {
            	// Other failures, such as a non-String info that throws ClassCastException before
            	// parsing, are logged and return 0.
            	logger.warn("error possibly causing incorrect rule order evaluation: " + e.getMessage(), e);
            }

            return results;
        }
    }
}
