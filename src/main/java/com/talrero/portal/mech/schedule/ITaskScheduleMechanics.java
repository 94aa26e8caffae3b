/*
 * Declares adding, updating, listing and deleting schedule rules held as String-keyed maps, with
 * every call scoped by a container string. addScheduleRule returns an IThingID, while the other
 * three calls name the rule by a scheduleId string, and listing yields a list of maps.
 */
package com.talrero.portal.mech.schedule;

import com.talrero.portal.PortalException;
import com.talrero.portal.mech.storage.IBasicMechanics;
import com.talrero.portal.service.meta2.thing.IThingID;

import java.util.List;
import java.util.Map;

public interface ITaskScheduleMechanics extends IBasicMechanics {

	public IThingID addScheduleRule(String container, Map<String, Object> ruleMap) throws PortalException;

	public void updateScheduleRule(String scheduleId, Map<String, Object> ruleMap, String container) throws PortalException;

	public List<Map<String, Object>> listScheduleRule(String scheduleId, String container) throws PortalException;

	public void deleteScheduleRule(String scheduleId, String container) throws PortalException;
}
