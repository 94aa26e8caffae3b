/*
 * Keeps a portlet's scheduled notifications in step with its install lifecycle. On install and
 * after upgrade, createSchedSub asks the subclass for ScheduleInfoBean entries. For each entry it
 * creates one schedule and one portlet subscription through the mechanics registered as "schedule"
 * and "subscribable". It then stores the resulting IDs as comma-separated lists in two attributes
 * of the component configuration. Before upgrade and before uninstall, destroySchedSub reads those
 * attributes back through getSavedThingIDs and removes the subscriptions and schedules they list,
 * so the stored attributes are how the teardown finds what setup created.
 */
package com.talrero.portal.mech.portlet.impl;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.schedule.IScheduleMechanics;
import com.talrero.portal.mech.subscription.ISubscribableMechanics;
import com.talrero.portal.service.global.IGlobalProvider;
import com.talrero.portal.service.meta2.IMetaContext;
import com.talrero.portal.service.meta2.IMetaManager;
import com.talrero.portal.service.meta2.subscription.ICriterion;
import com.talrero.portal.service.meta2.subscription.impl.Criterion;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.IThingIDList;
import com.talrero.portal.system.PortalSystem;

import java.util.List;

import org.w3c.dom.Element;

/**
 * Mechanics used for portlets that have schedules.
 * Subclasses need only to implement {@link #getScheduleInfo()}
 */
public abstract class ScheduleDrivenPortletMechanics extends PortletMechanics {

    /**
     * Metadata property, referencing Schedule item ID of the scheduled event handler configured for this portlet
     */
    protected static final String SCHEDULE_ID = "scheduleID";

    /**
     * Metadata property, referencing subscription ID connecting this portlet with the scheduled notification
     */
    protected static final String SUBSCRIPTION_ID = "subscriptionID";

    /**
     * Create the portlet's schedules and subscriptions
     */
    public void doAfterInstall(IThingID itemID) throws PortalException {
        super.doAfterInstall(itemID);

        createSchedSub( itemID );
    }

    public void doBeforeUpgrade(IThingID itemID) throws PortalException {
        super.doBeforeUpgrade( itemID );

        // Removing the old schedules here matters because doAfterUpgrade calls createSchedSub
        // again, which replaces the stored ID attributes; without this step the earlier schedules
        // and subscriptions would stay registered with no stored IDs pointing to them.
        destroySchedSub( itemID );
    }

    /**
     * Re-create the portlet's schedules and subscriptions after upgrade
     */
    public void doAfterUpgrade(IThingID itemID) throws PortalException {
        super.doAfterUpgrade(itemID);
        createSchedSub(itemID);
    }

    /**
     * Remove the portlet's schedules and subscriptions
     */
    public void doBeforeUninstall(IThingID itemID) throws PortalException {
        super.doBeforeUninstall(itemID);
		destroySchedSub (itemID);
    }

    /**
     * Get schedule IDs saved in the component configuration.
     *
     * @param itemID the item whose schedule IDs are to be returned.
     * @return an IThingIDList of schedule IDs.
     */
    public IThingIDList getScheduleIDs( IThingID itemID ) throws PortalException {
        // Reads the comma-separated IDs that createSchedSub stored under SCHEDULE_ID in the
        // component configuration.
        return getSavedThingIDs( SCHEDULE_ID );
    }

    /**
     * @return an IThingIDList of subscription IDs.
     */
    public IThingIDList getSubscriptionIDs( IThingID itemID ) throws PortalException {
        return getSavedThingIDs( SUBSCRIPTION_ID );
    }

    protected abstract List<ScheduleInfoBean> getScheduleInfo();

    /**
     * Turns a comma-separated attribute of the component configuration into an IThingIDList,
     * creating each ID through the default meta context's thing ID service; each entry
     * StringTools.getListFromCsv returns becomes one ID, in the same order.
     */
    protected IThingIDList getSavedThingIDs( String attrName ) throws PortalException {
        Element element = getComponentData().getConfig();
        String uriString = element.getAttribute( attrName );

        IMetaManager mm = PortalSystem.getComponentProvider( IMetaManager.class );
        IMetaContext metaContext = mm.getDefaultContext();

        IThingIDList thingIDs = metaContext.getThingIDService().createThingIDList();
		List<String> URIs = StringTools.getListFromCsv (uriString);
		for (int i = 0; i < URIs.size(); i++) {
			thingIDs.add( metaContext.getThingIDService().createThingID( URIs.get( i ) ) );
		}
        return thingIDs;
    }

    protected void createSchedSub(IThingID itemID) throws PortalException {
        IMechanicsManager mechanicsManager  = PortalSystem.getComponentProvider( IMechanicsManager.class );
        IScheduleMechanics schedMech = (IScheduleMechanics) mechanicsManager.getMechanics( "schedule" );
        ISubscribableMechanics subMech = (ISubscribableMechanics) mechanicsManager.getMechanics( "subscribable" );
        // Every schedule is created on behalf of the admin user, not the user doing the install.
        IThingID adminUser = itemID.getMetaContext().getUserService().getAdminUserID();
        StringBuffer schedules = new StringBuffer();
        StringBuffer subscriptions = new StringBuffer();
        IGlobalProvider gp = PortalSystem.getComponentProvider( IGlobalProvider.class );

        List<ScheduleInfoBean> scheduleBeans = getScheduleInfo();
        for (int i = 0; i < scheduleBeans.size(); i++) {
            ScheduleInfoBean bean = scheduleBeans.get( i );
            String scheduleName = bean.getName();
            // A bean without a name takes the portlet item's own name in the portal system
            // locale's language.
            if (scheduleName == null) {
                scheduleName = itemID.getThing().getName (gp.getPortalSystemLocale().getLanguage() );
            }
            IThingID scheduleID = schedMech.createSchedule(adminUser, bean.getInterval(), bean.getTimeAt(), scheduleName );
            // Each subscription gets its own new Criterion with the same fixed arguments.
            ICriterion crit = new Criterion( 64, 512 );
            IThingID subID = subMech.createPortletSubscription( itemID, scheduleID, crit );
            // IDs are appended in creation order, each followed by a comma, so two beans yield
            // strings like "S1,S2," and "B1,B2," with each subscription at the same position as
            // its schedule.
            schedules.append (scheduleID.toString()).append (",");
            subscriptions.append( subID.toString() ).append (",");
        }

        // setAttribute replaces any earlier value, so IDs from a previous call are lost here
        // unless destroySchedSub ran first; setConfig writes the changed element back to the
        // component data.
        Element element = getComponentData().getConfig();
        element.setAttribute( SCHEDULE_ID, schedules.toString() );
        element.setAttribute( SUBSCRIPTION_ID, subscriptions.toString() );
        getComponentData().setConfig( element );
    }

    protected void destroySchedSub(IThingID itemID) throws PortalException {
        IMechanicsManager mechanicsManager  = PortalSystem.getComponentProvider( IMechanicsManager.class );
        IScheduleMechanics schedMech = (IScheduleMechanics) mechanicsManager.getMechanics( "schedule" );
        ISubscribableMechanics subMech = (ISubscribableMechanics) mechanicsManager.getMechanics( "subscribable" );

        IThingIDList subscriptions = getSubscriptionIDs( itemID );
        IThingIDList schedules = getScheduleIDs( itemID );
        // Subscriptions are removed before the schedules they reference; null entries in either
        // list are skipped.
        for (int i = 0; i < subscriptions.size(); i++) {
            IThingID sub = subscriptions.getThingID( i );
            if (sub != null) subMech.unsubscribe( sub );
        }
        for (int i = 0; i < schedules.size(); i++) {
            IThingID sched = schedules.getThingID( i );
            if (sched != null) schedMech.destroySchedule( sched );
        }
    }

    /**
     * One requested schedule: interval and timeAt are passed unchanged to
     * IScheduleMechanics.createSchedule, and a null name makes createSchedSub fall back to the
     * item's name.
     */
    public static class ScheduleInfoBean {
        private String m_interval;
        private String m_timeAt;
        private String m_name;

		public ScheduleInfoBean (String interval, String timeAt, String name) {
            m_interval = interval;
            m_timeAt = timeAt;
            m_name = name;
        }
        /**
         * Leaves the name null, so the item's name is used when the schedule is created.
         */
        public ScheduleInfoBean (String interval, String timeAt) {
            this (interval, timeAt, null);
        }

        public String getName () {
            return m_name;
        }
        public String getInterval () {
            return m_interval;
        }

        public String getTimeAt () {
            return m_timeAt;
        }
    }
}
