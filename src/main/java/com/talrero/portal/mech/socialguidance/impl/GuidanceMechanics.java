/*
 * Checks guidance requests and passes them to the guidance and app-endorsement services, returning
 * whatever those services produce. Listing skills first turns the caller's user ID into a
 * directory database ID through an OSGi task helper and the portal directory system, then queries
 * by that ID. The expert-list and expert-count methods share one set of checks: a non-null,
 * non-empty keyword ID list and an endorsement type of non-zero length, each failing with its own
 * resource-keyed PortalException. Both services are fetched through protected getters on every
 * call.
 */
package com.talrero.portal.mech.socialguidance.impl;

import com.zallador.mws.osgi.MWSServiceHelper;
import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.mech.socialguidance.IGuidanceMechanics;
import com.talrero.portal.mech.storage.impl.BasicMechanics;
import com.talrero.portal.mech.task.ITaskHelper;
import com.talrero.portal.resources.socialguidance.GuidanceResources;
import com.talrero.portal.service.dir.IDirPrincipal;
import com.talrero.portal.service.dir.IDirSystem;
import com.talrero.portal.service.socialbpm.app.IAppEndorsementService;
import com.talrero.portal.service.socialbpm.app.impl.AppEndorsementService;
import com.talrero.portal.service.socialendorsement.Endorsement;
import com.talrero.portal.service.socialguidance.Guidance;
import com.talrero.portal.service.socialguidance.IGuidanceService;
import com.talrero.portal.service.socialguidance.impl.GuidanceService;
import com.talrero.portal.service.socialkeyword.Keyword;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GuidanceMechanics extends BasicMechanics implements IGuidanceMechanics {

    private Logger logger = LoggerFactory.getLogger(getClass());

    @Override
    public List<Endorsement> listSkillsByUser(String userID) throws PortalException {
        logger.debug("Inside listSkillsByUser() with params, userID : " + userID);

        // An empty user ID, as judged by StringTools.isEmpty, is rejected before any directory
        // lookup is attempted.
        if (StringTools.isEmpty(userID)) {
            throw new PortalException(GuidanceResources.class, "POP.022.0001");
        }
        // The guidance service is queried by database ID, not by the caller's user ID, so the
        // conversion has to happen first.
        String userDBId = getDBId(userID);
        return getGuidanceService().listSkillsByUser(userDBId);
    }

    @Override
    public List<Keyword> listTagsByApp(IURI appID) throws PortalException {
        // No checks are made here; the app URI goes to the endorsement service as given.
        return getAppEndorsementService().getKeywordByApp(appID);
    }

    @Override
    public List<Guidance> getTaskExpertList(List<Integer> keywordIdsList, String endorseType) throws PortalException {
        logger.debug("Inside getTaskExpertList() with params, keywordIdsList : " + keywordIdsList
                + " endorseType : " + endorseType);
        // A null list and an empty list fail with the same key, so the service never receives an
        // empty keyword filter.
        if (keywordIdsList == null || keywordIdsList.isEmpty()) {
            throw new PortalException(GuidanceResources.class,
                    "POP.022.0002");
        }
        // An endorsement type of length zero fails with a key of its own, separate from the
        // keyword-list error.
        if (endorseType.isEmpty()) {
            throw new PortalException(GuidanceResources.class,
                    "POP.022.0003");
        }

        return getGuidanceService().getTaskExpertList(keywordIdsList, endorseType);
    }

    /**
     * Paged form of the expert list; startIndex and endIndex are not checked here and go to the
     * service unchanged.
     */
    public List<Guidance> getTaskExpertList(List<Integer> keywordIdsList, String endorseType,
            int startIndex, int endIndex) throws PortalException {
        logger.debug("Inside getTaskExpertList() with params, keywordIdsList : " + keywordIdsList
                + " endorseType : " + endorseType);
        if (keywordIdsList == null || keywordIdsList.isEmpty()) {
            throw new PortalException(GuidanceResources.class,
                    "POP.022.0002");
        }
        if (endorseType.isEmpty()) {
            throw new PortalException(GuidanceResources.class,
                    "POP.022.0003");
        }

        return getGuidanceService().getTaskExpertList(keywordIdsList, endorseType, startIndex,
                endIndex);
    }

    /**
     * Runs the same checks as the list methods, so the count and the pages reject the same input.
     */
    public int getTaskExpertsCount(List<Integer> keywordIdsList, String endorseType)
            throws PortalException {
        logger.debug("Inside getTaskExpertList() with params, keywordIdsList : " + keywordIdsList
                + " endorseType : " + endorseType);
        if (keywordIdsList == null || keywordIdsList.isEmpty()) {
            throw new PortalException(GuidanceResources.class,
                    "POP.022.0002");
        }
        if (endorseType.isEmpty()) {
            throw new PortalException(GuidanceResources.class,
                    "POP.022.0003");
        }

        return getGuidanceService().getTaskExpertsCount(keywordIdsList, endorseType);
    }

    /**
     * Resolves a user name to its principal URI with the task helper, loads that principal from
     * the directory system, and returns the principal's database ID as a string.
     */
    private String getDBId(String user) throws PortalException {
        ITaskHelper taskHelper = MWSServiceHelper.lookupOSGIService(ITaskHelper.class);
        IURI principalURI = taskHelper.lookupPrincipal(user, 0);
        IDirSystem dirSystem = PortalSystem
                .getComponentProvider(IDirSystem.class);
        // The cast requires the directory entry at this URI to be a principal; any other kind of
        // entry throws ClassCastException.
        IDirPrincipal dirPrincipal = (IDirPrincipal) dirSystem.lookup(principalURI);

        return dirPrincipal.getDirectoryPrincipalID().getDbID().toString();
    }

    /**
     * Protected so that a subclass can supply a different guidance service; the default returns
     * the GuidanceService singleton.
     */
    protected IGuidanceService getGuidanceService() {
        return GuidanceService.getInstance();

    }

    protected IAppEndorsementService getAppEndorsementService() {
        return AppEndorsementService.getInstance();
    }

}
