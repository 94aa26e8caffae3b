/*
 * Merges a task's assigned, delegated and accepted principals with its existing contributor IDs,
 * then reports whether the contributor set changed. URIs are resolved through the directory, and
 * only those that resolve to users count, so groups and roles drop out. Integer entries pass
 * through as they are. The merged IDs are sorted and compared with a sorted copy of the existing
 * list: null means unchanged, otherwise the new list is returned.
 */
package com.talrero.portal.service.socialbpm.app.impl;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.service.dir.IDirPrincipal;
import com.talrero.portal.service.dir.IDirSystem;
import com.talrero.portal.service.dir.IDirUser;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TaskSocialBPMHelper {

	private static Logger logger = LoggerFactory.getLogger(TaskSocialBPMHelper.class);

	/**
	 * Example: existing [7, 3], plus one user URI with DB ID 5 and one group URI, gives the set
	 * {3,5,7}. Sorted [3,5,7] differs from [3,7], so it is returned. Had only the group been
	 * added, [3,7] would equal [3,7] and null would be returned.
	 */
	public static List<Integer> createContributorsList(List<IURI> assignedToList, List<IURI> delegatedToList,
			List<IURI> acceptedByList, List<Integer> contributedByList) {
		// Holds Integer IDs and IURI objects together, so duplicate URIs collapse before any
		// directory lookup.
		Set<Object> uniqueSet = (contributedByList != null) ? new HashSet<Object>(contributedByList) : new HashSet<Object>();

		logger.debug("assignedToList: " + assignedToList + ", delegatedToList: " + delegatedToList + ", acceptedByList: "
				+ acceptedByList + ", contributedByList: " + contributedByList);

		if (assignedToList != null) {
			uniqueSet.addAll(assignedToList);
		}
		if (delegatedToList != null) {
			uniqueSet.addAll(delegatedToList);
		}
		if (acceptedByList != null) {
			uniqueSet.addAll(acceptedByList);
		}	

		Set<Integer> userSet = getUniqueContributedByList(uniqueSet);

		logger.debug("Existing Contributors List: " + contributedByList
				+ ", New Contributors List after removing groups/roles: " + userSet);

		List<Integer> result = new ArrayList<Integer>();
		result.addAll(userSet);

		// A copy, so sorting never reorders the caller's list.
		List<Integer> modifiableContributedByList = (contributedByList != null) ? new ArrayList<Integer>(contributedByList)
				: new ArrayList<Integer>();

		try {
			// sort the list before comparing
			if ((!StringTools.isEmptyString(result) || (result.size() > 1))) {
				Collections.sort(result);
			}

			if ((!StringTools.isEmptyString(modifiableContributedByList) || (modifiableContributedByList.size() > 1))) {
				Collections.sort(modifiableContributedByList);
			}

			logger.debug("Existing Contributors List after Sorting : " + modifiableContributedByList
					+ ", New Contributors List after Sorting: " + result);
			logger.debug("result.equals(modifiableContributedByList) : " + result.equals(modifiableContributedByList));

		} catch (Exception e) {
			logger.debug("Exception during createContributorsList ", e);
			// If sorting or logging throws, the merged list is returned as though it had changed.
			return result;
		}

		return result.equals(modifiableContributedByList) ? null : result;
	}

	private static Set<Integer> getUniqueContributedByList(Set<Object> uniqueSet) {
		logger.debug("uniqueSet : " + uniqueSet);
		Set<Integer> userSet = new HashSet<Integer>();
		if (uniqueSet != null && !uniqueSet.isEmpty()) {
			IDirSystem dirSystem = PortalSystem.getComponentProvider(IDirSystem.class);
			// Let's get a list of unique userIDs.
			for (Object obj : uniqueSet) {
				// Non-URI entries come from contributedByList and are kept as IDs without lookup.
				if (obj instanceof IURI) {
					IURI principalURI = (IURI) obj;
					// A failed lookup drops only this principal; the remaining entries are still
					// resolved.
					try {
						IDirPrincipal dirPrincipal = (IDirPrincipal) dirSystem.lookup(principalURI);
						if (dirPrincipal instanceof IDirUser) {
							userSet.add(dirPrincipal.getDirectoryPrincipalID().getDbID());
						}
					} catch (PortalException e) {
						// Skip this principal and continue with the remaining entries
						logger.debug("Exception during createContributorsList ", e);
					}
				} else {
					userSet.add((Integer) obj);
				}
			}
		}
		return userSet;
	}
}
