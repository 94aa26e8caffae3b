/*
 * Declares the mechanics for schedule things, which sit in a container and carry a name, a kind, a
 * pattern and an optional job key. Creation is guarded by a canCreate and checkCreate pair: the
 * first answers with a boolean and the second declares PortalAccessException. Every later call
 * names the schedule by an IThingID, such as the one createSchedule returns. The three fire
 * methods report create, destroy and update outcomes for a user as an int result code.
 */
package com.talrero.portal.mech.schedule;

import com.talrero.portal.PortalException;
import com.talrero.portal.mech.access.PortalAccessException;
import com.talrero.portal.mech.storage.IBasicMechanics;
import com.talrero.portal.mech.view.IViewableContainerMechanics;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.view.IListView;
import com.talrero.portal.service.view.IPagingCookie;
import com.talrero.portal.service.view.IView;
import com.talrero.portal.system.IURI;

import java.util.Map;

public interface IScheduleMechanics extends IBasicMechanics, IViewableContainerMechanics {
	public boolean canCreate(IThingID container, Map<?, ?> properties) throws PortalException;

	public void checkCreate(IThingID container, Map<?, ?> properties) throws PortalException,
			PortalAccessException;

	/**
	 * This overload takes no job key; the five-argument form and setScheduleProperties both accept
	 * one.
	 */
	public IThingID createSchedule(IThingID container, String name, String kind, String pattern)
			throws PortalException;

	public IThingID createSchedule(IThingID container, String name, String kind, String pattern,
			String jobKey) throws PortalException;

	public void destroySchedule(IThingID schedule) throws PortalException;

	public void setScheduleProperties(IThingID schedule, String kind, String pattern, String jobKey)
			throws PortalException;

	/**
	 * The next fire time is passed as a bare long, separate from the kind and pattern that
	 * setScheduleProperties sets.
	 */
	public void setScheduleNextTime(IThingID schedule, long nextFireTime) throws PortalException;

	public void triggerSchedule(IThingID schedule) throws PortalException;

	public void setSchedulePaused(IThingID schedule, boolean paused) throws PortalException;

	public IView view(IURI identifier) throws PortalException;

	public IView view(IURI identifier, IThingID identity) throws PortalException;

	/**
	 * Both listing forms page through their results with an IPagingCookie; the second limits the
	 * listing to one container.
	 */
	public IListView<IView> listSchedules(IPagingCookie cookie) throws PortalException;

	public IListView<IView> listSchedules(IThingID container, IPagingCookie cookie)
			throws PortalException;

	public void fireScheduleCreateEvent(IThingID schedule, IThingID user, int result)
			throws PortalException;

	public void fireScheduleDestroyEvent(IThingID subject, IThingID user, int result)
			throws PortalException;

	public void fireScheduleUpdateEvent(IThingID subject, IThingID user, int result)
			throws PortalException;
}
