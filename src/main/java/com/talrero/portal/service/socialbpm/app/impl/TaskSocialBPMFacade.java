/*
 * Routes social BPM events, each named by an integer command with an untyped argument array, to
 * endorsement mechanics or to TaskSocialBPMHelper. execute first checks a system-property switch
 * and then dispatches on the command. Each call* helper checks the array length, casts positional
 * arguments, and throws PortalException when too few are given. Both mechanics are fetched lazily
 * by name through the mechanics manager and cached in static fields shared by all callers. Only
 * the contributor-list command can return a non-null value.
 */
package com.talrero.portal.service.socialbpm.app.impl;

import com.talrero.portal.PortalException;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.socialbpm.app.IAppEndorsementMechanics;
import com.talrero.portal.mech.socialendorsement.IEndorsementMechanics;
import com.talrero.portal.service.task.ITask;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TaskSocialBPMFacade {
	private static Logger logger = LoggerFactory.getLogger(TaskSocialBPMFacade.class);

	/**
	 * Read once at class load. An absent property means enabled, and any value other than a
	 * case-insensitive "true" turns every command into a no-op returning null.
	 */
	public static boolean enableSocialBPM = Boolean.parseBoolean(System.getProperty("task.socialbpm.enabled","true"));

	// Events
	public final static int ADD_TAGS_TO_APP = 1;
	public final static int DELETE_TAGS_FROM_APP = 2;
	public final static int ENDORSE_USER_SYSTEM = 3;
	public final static int CRATE_TASK_CONTRIBUTOR_LIST = 4;

	/**
	 * Stays null until a lookup succeeds, so a failed lookup is retried on the next call.
	 */
	private static IAppEndorsementMechanics m_appEndorseMechanics;
	private static IEndorsementMechanics m_endorseMechanics;
	public static final String APPENDORSEMENT_MECHANICS_NAME = "socialAppEndorsement";
	public static final String ENDORSEMENT_MECHANICS_NAME = "socialEndorsement";

	/**
	 * An unknown commandName reaches the default branch and returns null without reading args.
	 */
	public static Object execute(int commandName, Object[] args) throws PortalException {

		if (!enableSocialBPM) {
			logger.debug("Social BPM is not enabled. Value of task.socialbpm.enabled is " + enableSocialBPM);
			return null;
		}

		switch (commandName) {

		case ADD_TAGS_TO_APP:
			callAddKeyword(args);
			break;

		case DELETE_TAGS_FROM_APP:
			callDeleteKeyword(args);
			break;

		case ENDORSE_USER_SYSTEM:
			callEndorseUserBasedOnTask(args);
			break;

		case CRATE_TASK_CONTRIBUTOR_LIST:
			// The helper's result is null when the merged contributors match the existing list.
			return callCreateContributorList(args);

		default:
			break;

		}

		return null;
	}

	private static void callAddKeyword(Object[] args) throws PortalException {
		// Needs at least three entries. args[0] is cast to the keyword list and args[1] to the app
		// URI.
		if ((args != null) && (args.length >= 3)) {
			List<String> keywords = (List<String>) args[0];
			IURI appURI = (IURI) args[1];
			logger.debug("Calling getAppEndorseMechanics().addKeywordToApp with values: " + keywords + ", " + appURI);
			getAppEndorseMechanics().addKeywordToApp(keywords, appURI);
		} else {
			// When args itself is null, the logged length reads "null".
			logger.error(
					"Insufficient parameters to call addKeywordToApp. args.length is " + ((args != null) ? args.length : args));
			throw new PortalException("");
		}
	}

	private static void callDeleteKeyword(Object[] args) throws PortalException {
		if ((args != null) && (args.length >= 3)) {
			List<String> keywords = (List<String>) args[0];
			IURI appURI = (IURI) args[1];
			
			logger.debug("Calling getAppEndorseMechanics().deleteKeywordFromApp with values: " + keywords + ", " + appURI);
			// A null keyword list selects the one-argument overload, which the log describes as
			// removing every keyword. Here appURI.toString() requires a non-null URI.
			if (keywords == null) {
				logger.debug("Deleting all the keywords from the app : " + appURI.toString());
				getAppEndorseMechanics().deleteKeywordFromApp(appURI);
			} else {
				getAppEndorseMechanics().deleteKeywordFromApp(appURI, keywords);
			}
		} else {
			logger.error("Insufficient parameters to call deleteKeywordFromApp. args.length is " + ((args != null) ? args.length : args));
			throw new PortalException("");
		}
	}

	private static void callEndorseUserBasedOnTask(Object[] args) throws PortalException {
		// Needs at least two entries; only args[0], cast to ITask, is passed on.
		if ((args != null) && (args.length >= 2)) {
			ITask taskURI = (ITask) args[0];
			
			logger.debug("Calling getAppEndorseMechanics().endorseUserBasedOnTask with values: " + taskURI);
			getEndorseMechanics().endorseUserBasedOnTask(taskURI);
			
		} else {
			logger.error("Insufficient parameters to call endorseUserBasedOnTask. args.length is " + ((args != null) ? args.length : args));
			throw new PortalException("");
		}
	}

	private static List<Integer> callCreateContributorList(Object[] args) throws PortalException {
		// Expects the lists in fixed order: assigned, delegated, accepted, then the existing
		// contributor IDs.
		if ((args != null) && (args.length >= 4)) {
			List<IURI> assignedToListSorted = (List<IURI>) args[0];
			List<IURI> delegatedToList = (List<IURI>) args[1];
			List<IURI> acceptedByListSorted = (List<IURI>) args[2];
			List<Integer> existingList = (List<Integer>) args[3];
			
			return TaskSocialBPMHelper.createContributorsList(assignedToListSorted, delegatedToList, acceptedByListSorted, existingList);
		} else {
			logger.error("Insufficient parameters to call createContributorsList. args.length is "
					+ ((args != null) ? args.length : args));
			throw new PortalException("");
		}
	}

	public static boolean isEnableSocialBPM() {
		return enableSocialBPM;
	}

	/**
	 * Fetches the mechanics by name on first use and caches it. If the lookup throws
	 * PortalException, the field stays null and null is returned to the caller.
	 */
	private static IAppEndorsementMechanics getAppEndorseMechanics() {
		try {
			if (m_appEndorseMechanics == null) {				
				IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
				m_appEndorseMechanics = (IAppEndorsementMechanics) mm.getMechanics(APPENDORSEMENT_MECHANICS_NAME);
			}
		} catch (PortalException e) {
			// ignored; the cached mechanics (possibly null) is returned
		}
		return m_appEndorseMechanics;
	}
	
	/**
	 * Same lazy, cached lookup as getAppEndorseMechanics, keyed by ENDORSEMENT_MECHANICS_NAME.
	 */
	private static IEndorsementMechanics getEndorseMechanics() {
		try {
			if (m_endorseMechanics == null) {				
				IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
				m_endorseMechanics = (IEndorsementMechanics) mm.getMechanics(ENDORSEMENT_MECHANICS_NAME);
			}
		} catch (PortalException e) {
			// ignored; the cached mechanics (possibly null) is returned
		}
		return m_endorseMechanics;
	}

}
