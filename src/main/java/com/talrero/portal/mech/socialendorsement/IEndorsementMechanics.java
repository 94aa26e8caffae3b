/*
 * Declares storage mechanics for endorsing users: manually with keyword IDs and a category, by the
 * system from a SystemEndorsement, from a task with or without a rating, or from an explicit
 * source and rating. It also covers deleting a user's endorsements and exposes an endorsement
 * service and an app-endorsement service.
 */
package com.talrero.portal.mech.socialendorsement;

import com.talrero.portal.PortalException;
import com.talrero.portal.mech.storage.IBasicMechanics;
import com.talrero.portal.service.socialbpm.app.IAppEndorsementService;
import com.talrero.portal.service.socialendorsement.IEndorsementService;
import com.talrero.portal.service.socialendorsement.SystemEndorsement;
import com.talrero.portal.service.task.ITask;

import java.util.List;

public interface IEndorsementMechanics extends IBasicMechanics {

	void endorseUser(String target, List<Integer> keywordIds, String category)
			throws PortalException;

	void endorseUserBySystem(SystemEndorsement endorsement)
			throws PortalException;

	void deleteEndorsementForUser(String user) throws PortalException;

	void endorseUserBasedOnTask(ITask task) throws PortalException;

	void endorseUserBasedOnTask(ITask task, double rating)
			throws PortalException;

	/**
	 * Unlike the category form, this overload names the endorsing source and the rating.
	 */
	void endorseUser(String target, String source, double rating,
			List<Integer> keywordIds) throws PortalException;

	IEndorsementService getEndorsementService();

	IAppEndorsementService getAppEndorsementService();
}
