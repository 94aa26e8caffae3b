/*
 * Chooses task-comment mechanics for comment containers and comment entries that belong to a task,
 * and hands every other request to the proxy resolver. Both getMechanics overloads call
 * resolveTaskMechanics first and return its result when it is non-null; otherwise they delegate.
 * The comment xtype ids are looked up from the default meta context on first use and kept in
 * instance fields, as is the system locale.
 */
package com.talrero.portal.mech.task.impl;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.mech.IMechanics;
import com.talrero.portal.mech.IMechanicsResolver;
import com.talrero.portal.mech.storage.impl.StorageResolver;
import com.talrero.portal.service.global.IGlobalProvider;
import com.talrero.portal.service.meta2.IMetaManager;
import com.talrero.portal.service.meta2.IXTypeService;
import com.talrero.portal.service.meta2.thing.IThing;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.type.IThingType;
import com.talrero.portal.service.task.ITaskConstants;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;

import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;

/**
 * Mechanics resolver that resolves task comment containers and comment entries
 * to the task comment mechanics; everything else is delegated to the proxy
 * resolver.
 */
public class TaskCommentsMechanicsResolver extends StorageResolver implements IMechanicsResolver {
    static final String COMMENT_ENTRY_XTYPE = "wm_xt_comment_entry";
    static final String COMMENT_CONTAINER_XTYPE = "wm_xt_comments_container";
    /**
     * Keys into the caller's mechanicsMap; the value found is cast to IMechanics and returned, so
     * a missing key yields null.
     */
    static final String TASK_COMMENTS_CONTAINER_MECHANICS = "taskcommentscontainer";
    static final String TASK_COMMENT_ENTRY_MECHANICS = "taskcommententry";

    /**
     * Zero means not yet resolved; if the xtype is not valid the id stays zero and the lookup is
     * retried on the next call.
     */
    int COMMENT_ENTRY_XTYPE_ID = 0;
    int COMMENT_CONTAINER_XTYPE_ID = 0;

	/**
	 * Set only by the one-argument constructor; receives every request that resolveTaskMechanics
	 * answers with null.
	 */
	IMechanicsResolver proxy;
	
	Locale systemLocale;
	
	public TaskCommentsMechanicsResolver() {
		super();
	}
	
	public TaskCommentsMechanicsResolver(IMechanicsResolver proxy) {
		this();
		this.proxy = proxy;
	}

	/**
	 * Fetched once from the global provider; its language selects which localized thing name is
	 * matched against the storage pattern.
	 */
	protected Locale getSystemLocale() {
		if (systemLocale == null) {
			IGlobalProvider gp = PortalSystem.getComponentProvider(IGlobalProvider.class);
			systemLocale = gp.getPortalSystemLocale();
		}
		return systemLocale;
	}
	
	@Override
	public IMechanics getMechanics(IURI id, Map <String, ? extends Object> mechanicsMap)
			throws PortalException {
		
		IMechanics m = resolveTaskMechanics(id, mechanicsMap);
		
		if (m != null) {
			return m;
		}
		
		return this.proxy.getMechanics(id, mechanicsMap);
	}

	@Override
	public IMechanics getMechanics(String type, IURI id, Map <String, ? extends Object> mechanicsMap)
			throws PortalException {
		
		IMechanics m = resolveTaskMechanics(id, mechanicsMap);
        
		if (m != null) {
			return m;
		}
		
		return this.proxy.getMechanics(type, id, mechanicsMap);
	}

	/**
	 * Returns null for ids that are not things, for other xtypes, and whenever the parent chain
	 * ends or leads to no task, which makes the callers delegate.
	 */
	protected IMechanics resolveTaskMechanics(IURI id, Map <String, ? extends Object> mechanicsMap)
			throws PortalException {

		if (id instanceof IThingID) {
			IThingID thingID = (IThingID) id;
			int xtypeID = 0;
			
			// Hidden comments container is to be placed as a child of the task thing instance so we have to check the className of the parent object
			xtypeID = thingID.getXTypeID();
			if (COMMENT_CONTAINER_XTYPE_ID == 0) {
				IMetaManager mm = PortalSystem.getComponentProvider(IMetaManager.class);
				IXTypeService xTypeService = mm.getDefaultContext().getXTypeService();
				if (xTypeService.isValidXType(COMMENT_CONTAINER_XTYPE)) {
					COMMENT_CONTAINER_XTYPE_ID = xTypeService.getXTypeID(COMMENT_CONTAINER_XTYPE);
				}
			}
			IThingID parentObjectID = null;
			// A container qualifies if its own name fully matches the storage pattern or, failing
			// that, its direct parent has the task type.
			if (COMMENT_CONTAINER_XTYPE_ID == xtypeID) {
				IThing thing = thingID.getThing();
				String name = thing.getName(getSystemLocale().getLanguage());
				
				if (StringTools.notEmpty(name)) {
					// matches() requires the whole localized name to fit the pattern, not just a
					// part of it.
					Matcher matcher = ITaskConstants.STORAGE_TYPE_PATTERN.matcher(name);
					if (matcher.matches()) {
						return (IMechanics) mechanicsMap.get(TASK_COMMENTS_CONTAINER_MECHANICS);
					}
				}
				parentObjectID = thing.getParentID();
				if (parentObjectID == null) {
					return null;
				}
				if (parentObjectID.getTypeID() == IThingType.TASK) {
					return (IMechanics) mechanicsMap.get(TASK_COMMENTS_CONTAINER_MECHANICS);
				}
			}
			  
			if (COMMENT_ENTRY_XTYPE_ID == 0) {
				IMetaManager mm = PortalSystem.getComponentProvider(IMetaManager.class);
				IXTypeService xTypeService = mm.getDefaultContext().getXTypeService();
				if (xTypeService.isValidXType(COMMENT_ENTRY_XTYPE)) {
					COMMENT_ENTRY_XTYPE_ID = mm.getDefaultContext().getXTypeService().getXTypeID(COMMENT_ENTRY_XTYPE);
				}
			}
			// Checks one level higher than the container branch: first the name of the entry's
			// parent container, then that container's parent. For example, an entry under a
			// container with a non-matching name whose parent is a task still gets
			// taskcommententry.
			if (COMMENT_ENTRY_XTYPE_ID == xtypeID) {
				parentObjectID = thingID.getThing().getParentID();
				if (parentObjectID == null) {
					return null;
				}
				IThing thing = parentObjectID.getThing();
				String name = thing.getName(getSystemLocale().getLanguage());
				
				if (StringTools.notEmpty(name)) {
					Matcher matcher = ITaskConstants.STORAGE_TYPE_PATTERN.matcher(name);
					if (matcher.matches()) {
						return (IMechanics) mechanicsMap.get(TASK_COMMENT_ENTRY_MECHANICS);
					}
				}
				parentObjectID = thing.getParentID();
				if (parentObjectID == null) {
					return null;
				}
				if (parentObjectID.getTypeID() == IThingType.TASK) {
					return (IMechanics) mechanicsMap.get(TASK_COMMENT_ENTRY_MECHANICS);
				}
			}
		}
		
		return null;
	}
}
