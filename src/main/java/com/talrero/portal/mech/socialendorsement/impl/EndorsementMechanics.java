/*
 * Records endorsements of users on keywords, either from one user to another or from the system
 * for a task's contributors on its app's keywords. Static flags read from system properties when
 * the class loads can switch each path off. For user endorsements, login ids are validated against
 * the principal lookup and turned into directory database ids before the endorsement service is
 * called. System endorsements pass contributor ids through unchanged. Validation failures throw
 * PortalException with resource codes before any service call.
 */
package com.talrero.portal.mech.socialendorsement.impl;

import com.zallador.mws.osgi.MWSServiceHelper;
import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.mech.socialendorsement.IEndorsementMechanics;
import com.talrero.portal.mech.storage.impl.BasicMechanics;
import com.talrero.portal.mech.task.ITaskHelper;
import com.talrero.portal.resources.socialendorsement.EndorsementResources;
import com.talrero.portal.service.dir.IDirPrincipal;
import com.talrero.portal.service.dir.IDirSystem;
import com.talrero.portal.service.socialbpm.app.IAppEndorsementService;
import com.talrero.portal.service.socialbpm.app.impl.AppEndorsementService;
import com.talrero.portal.service.socialendorsement.Endorsement;
import com.talrero.portal.service.socialendorsement.IEndorsementService;
import com.talrero.portal.service.socialendorsement.SystemEndorsement;
import com.talrero.portal.service.socialendorsement.impl.EndorsementService;
import com.talrero.portal.service.task.ITask;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EndorsementMechanics extends BasicMechanics implements IEndorsementMechanics {

    private Logger logger = LoggerFactory.getLogger(this.getClass());

    /**
     * The rating is read once when the class loads. A non-numeric property value makes
     * Double.parseDouble throw, which fails class initialization.
     */
    public static final double DEFAULT_ENDORSEMENT_RATING = Double.parseDouble(System.getProperty("task.socialbpm.endorsement.rating", "1"));

    /**
     * parseBoolean gives true only for "true" in any case, so any other value turns the path off.
     * These flags are not final and can be changed at runtime.
     */
    public static boolean enableCustomEndorse = Boolean.parseBoolean(System.getProperty("task.socialbpm.customendorse.enabled", "true"));

    /**
     * This flag gates only the one-argument task overload, which then calls the rating overload.
     * That overload is gated by the custom flag, so default system endorsement needs both flags
     * set to true.
     */
    public static boolean enableDefaultSystemEndorse = Boolean.parseBoolean(System.getProperty("task.socialbpm.default.systemendorse.enabled", "true"));
    public static boolean enableCustomSystemEndorse = Boolean.parseBoolean(System.getProperty("task.socialbpm.custom.systemendorse.enabled", "true"));

    /**
     * Uses the default rating. The argument order differs from the overload it calls.
     */
    public void endorseUser(String userID, List<Integer> keyWordIdsList, String endorsedBy) throws PortalException {
        endorseUser(userID, endorsedBy, DEFAULT_ENDORSEMENT_RATING, keyWordIdsList);
    }

    @Override
    public void endorseUser(String userID, String endorsedBy, double rating, List<Integer> keyWordIdsList) throws PortalException {
        logger.debug("Inside endorseUser() with params, userId : " + userID + " keyWordList : " + keyWordIdsList
                + " endorsedBy : " + endorsedBy + " rating : " + rating);
        // The flag is checked before validation, so a disabled call returns quietly even with
        // invalid input.
        if (!enableCustomEndorse) {
            logger.debug("Custom Endorsement is not enabled. Value of task.socialbpm.customendorse.enabled is " + enableCustomEndorse);
            return;
        }
        validateEndorseUserData(userID, keyWordIdsList, endorsedBy);
        // Both ids are resolved again here, after validation has already confirmed the principals
        // exist.
        String userToBeEndorsed = getDBId(userID);
        String endorsedByUser = getDBId(endorsedBy);
        List<Endorsement> endorsements = new ArrayList<Endorsement>();
        // Creates one entry per keyword, each with the same endorser and rating. For example,
        // keywords [3, 5] with rating 1 give two entries of count 1.0. A duplicate keyword id
        // gives a duplicate entry.
        for (Integer keywordId : keyWordIdsList) {
            Endorsement endorse = new Endorsement();
            endorse.setEndorseBy(endorsedByUser);
            endorse.setKeywordId(keywordId);
            endorse.setEndorseCount(rating);
            endorsements.add(endorse);
        }
        getEndorsementService().endorseUser(userToBeEndorsed, endorsements);
        logger.debug("Completed endorseUser()");
    }
    
    @Override
    public void endorseUserBySystem(SystemEndorsement endorsement) throws PortalException {
        logger.debug("Inside endorseUserBySystem() with params, SystemEndorsement : " + endorsement);
        // Only null and empty checks are done here, and the user ids are not resolved to
        // principals.
        validateSystemEndorsement(endorsement);
        getEndorsementService().endorseUserBySystem(endorsement);
        logger.debug("Completed endorseUserBySystem()");
    }

    @Override
    public void endorseUserBasedOnTask(ITask task) throws PortalException {
        if (!enableDefaultSystemEndorse) {
            logger.debug("System Endorsement with default rating is not enabled. Value of task.socialbpm.default.systemendorse.enabled is " + enableDefaultSystemEndorse);
            return;
        }
        endorseUserBasedOnTask(task, DEFAULT_ENDORSEMENT_RATING);
    }

    @Override
    public void endorseUserBasedOnTask(ITask task, double rating) throws PortalException {
        if (!enableCustomSystemEndorse) {
            logger.debug("System Endorsement with custom rating is not enabled. Value of task.socialbpm.custom.systemendorse.enabled is " + enableCustomSystemEndorse);
            return;
        }
        if (task != null) {
            // List of users who contributed on the task.
            List<Integer> userList = task.getContributedByList();
            logger.debug("List of users to be endorsed: " + userList);
            if (userList != null && userList.size() > 0) {
                List<String> userIdList = new ArrayList<String>(userList.size());
                for (Integer user : userList) {
                    userIdList.add(String.valueOf(user));
                }
                // List of keywords on which the user will be endorsed.
                List<Integer> keywords = getAppEndorsementService().getKeywordIdByApp(task.getURI());
                logger.debug("List of keywords on which the users will be endorsed: " + keywords);
                if (keywords != null && keywords.size() > 0) {
                    // Validation in endorseUserBySystem passes here, since both lists were just
                    // checked to be non-empty.
                    endorseUserBySystem(new SystemEndorsement(userIdList, keywords, rating));
                }
            }
        }
    }

    @Override
    public void deleteEndorsementForUser(String userID) throws PortalException {
        logger.debug("Inside deleteEndorsementForUser() with params, userID : " + userID);
        // The check relies on StringTools reporting the id as empty, and it runs before any
        // principal lookup.
        if (StringTools.isEmpty(userID)) {
            throw new PortalException(EndorsementResources.class, "POP.021.0008");
        }
        String userDBId = getDBId(userID);
        getEndorsementService().deleteEndorsementForUser(userDBId);
        logger.debug("Completed deleteEndorsementForUser()");
    }

    /**
     * @param userID
     * @param keyWordList
     * @param endorsedBy
     * @throws PortalException
     */
    protected void validateEndorseUserData(String userID, List<Integer> keyWordList, String endorsedBy) throws PortalException {
        logger.debug("Inside validateEndorseUserData() :");
        // The checks run in the order user, keywords, endorser, so the first one to fail decides
        // the resource code. endorsedBy is only null-checked here, but it must still resolve to a
        // principal below.
        if (StringTools.isEmpty(userID)) {
            throw new PortalException(EndorsementResources.class, "POP.021.0001");
        } else if ((keyWordList == null) || (keyWordList.size() <= 0)) {
            throw new PortalException(EndorsementResources.class, "POP.021.0002");
        } else if (endorsedBy == null) {
            throw new PortalException(EndorsementResources.class, "POP.021.0003");
        } else {
            // here call TaskHelper helper to lookup for the principals
            ITaskHelper taskHelper = MWSServiceHelper.lookupOSGIService(ITaskHelper.class);
            // A principal that cannot be found gives null, which becomes a PortalException naming
            // the id.
            IURI userToBeEndorsed = taskHelper.lookupPrincipal(userID, 0);
            logger.debug("userToBeEndorsed : " + userToBeEndorsed);
            if (userToBeEndorsed == null) {
               throw new PortalException(EndorsementResources.class, "POP.021.0009", new Object[] { userID });
            }
            IURI endorsedByPrincipal = taskHelper.lookupPrincipal(endorsedBy, 0);
            logger.debug("endorsedByPrincipal : " + endorsedByPrincipal);
            if(endorsedByPrincipal == null) {
                throw new PortalException(EndorsementResources.class, "POP.021.0004", new Object[] { endorsedBy });
            }
        }
    }

    protected void validateSystemEndorsement(SystemEndorsement endorsement) throws PortalException {
        logger.debug("Inside validateSystemEndorsement() :");
        if (endorsement == null) {
            throw new PortalException(EndorsementResources.class, "POP.021.0005");
        } else if ((endorsement.getKeywordIdsList()== null) || endorsement.getKeywordIdsList().isEmpty()) {
            throw new PortalException(EndorsementResources.class, "POP.021.0006");
        } else if ((endorsement.getUserIdsList()== null) || endorsement.getUserIdsList().isEmpty()) {
            throw new PortalException(EndorsementResources.class, "POP.021.0007");
        }
    }

    // Convert users username (login id) to database id.
    private String getDBId(String user) throws PortalException {
        // Resolves the login id to a principal URI through the task helper, then to a directory
        // principal. It returns that principal's database id as a string.
        ITaskHelper taskHelper = MWSServiceHelper.lookupOSGIService(ITaskHelper.class);
        IURI principalURI = taskHelper.lookupPrincipal(user, 0);
        IDirSystem dirSystem = PortalSystem.getComponentProvider(IDirSystem.class);
        // The cast assumes the directory lookup yields a principal for the URI.
        IDirPrincipal dirPrincipal = (IDirPrincipal) dirSystem.lookup(principalURI);
        return dirPrincipal.getDirectoryPrincipalID().getDbID().toString();
    }

    @Override
    public IEndorsementService getEndorsementService() {
        // Both services are taken from their getInstance accessors on each call.
        return EndorsementService.getInstance();
    }

    @Override
    public IAppEndorsementService getAppEndorsementService() {
        return AppEndorsementService.getInstance();
    }

}
