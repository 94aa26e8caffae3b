/*
 * Writes user endorsements to the database through stored procedures: custom endorsements per
 * keyword, a system endorsement, and removal of a user's endorsements. Each write method opens its
 * own SQL worker and begins a transaction. On success it commits; on failure it rolls back and
 * wraps the exception in PortalException. In both cases it closes the worker in finally. Invalid
 * input is logged at info level, and the method returns without touching the database. One
 * instance is created lazily by getInstance.
 */
package com.talrero.portal.service.socialendorsement.impl;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.service.socialendorsement.Endorsement;
import com.talrero.portal.service.socialendorsement.IEndorsementService;
import com.talrero.portal.service.socialendorsement.SystemEndorsement;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.impl.DataManager;

import java.sql.SQLException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EndorsementService implements IEndorsementService {

	private Logger logger = LoggerFactory.getLogger(getClass());
	private static IEndorsementService endorseinstance = null;

	private EndorsementService() {
	}

	public static IEndorsementService getInstance() {
		if (endorseinstance == null) {
			// Create new instance.
			endorseinstance = new EndorsementService();
		}
		return endorseinstance;
	}

	@Override
	public void endorseUser(String userId, List<Endorsement> endorseList) throws PortalException {
		// An empty id or an absent or empty list is not an error: nothing is written and no
		// exception reaches the caller.
		if (StringTools.isEmpty(userId) || endorseList == null || endorseList.isEmpty()) {
			logger.info("Unable to endorse user as either userId/endorseList is NULL");
			return;
		}
		
		ISqlWorker worker = null;
		try {
			worker = DataManager.createWorker();
			// One transaction covers the whole list, so if any row fails, every earlier insert
			// made in this call is rolled back.
			worker.beginTran();
			
			Object[] args = null;
			Integer keywordId = null;
			String endorseBy = null;
			double rating = 1.0;

			for (Endorsement endorse : endorseList) {
				keywordId = endorse.getKeywordId();
				endorseBy = endorse.getEndorseBy();
				// getEndorseCount is sent as the rating, replacing the 1.0 initial value on every
				// iteration.
				rating = endorse.getEndorseCount();
				args = new Object[] { userId, keywordId, endorseBy, rating };
				
				worker.executeUpdateProc("spAddCustomEndorsement", args);
			}
			worker.commitTran();
		} catch (Exception e) {
			// Rollback failures are only logged, so the original exception is still the one
			// wrapped and rethrown.
			logger.warn("Exception occured : " + e.getMessage());
			try {
				if (worker != null) {
					worker.rollbackTran();
				}
			} catch (SQLException sqle) {
				logger.warn(sqle.getMessage(), sqle);
			}
			throw new PortalException(e);
		} finally {
			if (worker != null) {
				worker.close();
			}
		}

	}

	@Override
	public void endorseUserBySystem(SystemEndorsement endorsement) throws PortalException {
		if (endorsement == null) {
			logger.info("Unable to endorse user as SystemEndorsement is NULL");
			return;
		}
		
		ISqlWorker worker = null;
		try {
			worker = DataManager.createWorker();
			worker.beginTran();
			
			// The SystemEndorsement object itself is the single procedure argument; mapping it to
			// parameters is left to the worker.
			Object[] args = { endorsement };
			worker.executeUpdateProc("spAddSystemEndorsement", args);
			worker.commitTran();
		} catch (Exception e) {
			logger.warn("Exception occured : " + e.getMessage());
			try {
				if (worker != null) {
					worker.rollbackTran();
				}
			} catch (SQLException sqle) {
				logger.warn(sqle.getMessage(), sqle);
			}
			throw new PortalException(e);
		} finally {
			if (worker != null) {
				worker.close();
			}
		}

	}

	@Override
	public void deleteEndorsementForUser(String userId) throws PortalException {
		if (StringTools.isEmpty(userId)) {
			logger.info("Unable to delete endorsement for user as userId is NULL");
			return;
		}
		
		ISqlWorker worker = null;
		try {
			worker = DataManager.createWorker();
			worker.beginTran();
			
			Object[] args = { userId };
			worker.executeUpdateProc("spRemoveEndorsement", args);
			worker.commitTran();
		} catch (Exception e) {
			logger.warn("Exception occured : " + e.getMessage());
			try {
				if (worker != null) {
					worker.rollbackTran();
				}
			} catch (SQLException sqle) {
				logger.warn(sqle.getMessage(), sqle);
			}
			throw new PortalException(e);
		} finally {
			if (worker != null) {
				worker.close();
			}
		}

	}

}
