/*
 * Manages which keywords are attached to an app identified by an IURI, using the app endorsement
 * service together with the keyword mechanics. addKeywordToApp drops names already attached,
 * creates missing "tag" keywords and attaches their IDs. updateAppKeyword compares the wanted
 * names with the attached ones, detaches the rest through deleteKeywordFromApp and attaches new
 * ones through addKeywordToApp. Changes that reach the service fire a TaskTagEvent with operation
 * code 1 for adds and 2 for deletes, and updateAppKeyword also fires code 3. The keyword mechanics
 * are looked up once and kept in a static field shared by all instances.
 */
package com.talrero.portal.mech.socialbpm.app.impl;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.framework.propertyeditor.impl.ListTools;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.socialbpm.app.IAppEndorsementMechanics;
import com.talrero.portal.mech.socialkeyword.IKeywordMechanics;
import com.talrero.portal.mech.storage.impl.BasicMechanics;
import com.talrero.portal.service.socialbpm.app.IAppEndorsementService;
import com.talrero.portal.service.socialbpm.app.impl.AppEndorsementService;
import com.talrero.portal.service.socialbpm.event.ITaskTagEvent;
import com.talrero.portal.service.socialbpm.event.impl.TaskTagEvent;
import com.talrero.portal.service.socialkeyword.Keyword;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AppEndorsementMechanics extends BasicMechanics implements IAppEndorsementMechanics {

    private Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * Static cache filled lazily by getKeywordMechanics; it stays null until a lookup succeeds.
     */
    private static IKeywordMechanics m_keywordService = null;

    private static final String KEYWORD_MECHANICS_NAME = "socialKeywords";

    /**
     * 
     * @see com.talrero.portal.mech.socialbpm.app.IAppEndorsementMechanics#getKeywordByApp(IURI)
     */
    public List<Keyword> getKeywordByApp(IURI appID) throws PortalException {
        return getAppEndorsementService().getKeywordByApp(appID);
    }

    /**
     * 
     * @see com.talrero.portal.mech.socialbpm.app.IAppEndorsementMechanics#addKeywordToApp(java.util.List, IURI)
     */
    @Override
    public void addKeywordToApp(List<String> keywords, IURI appURI) throws PortalException {
        logger.debug("Adding keywords " + keywords + " to app " + appURI);
        // The HashSet removes exact duplicates only; names that differ just by case survive here
        // and are matched case-insensitively below.
        Set<String> uniqueList = new HashSet<String>(keywords);
        List<Keyword> curKeys = getAppEndorsementService().getKeywordByApp(appURI);
        logger.debug("Existing list of keywords attached to the app " + curKeys);

        keywords = new ArrayList<String>();
        boolean isPreset = false;
        // Keeps only names with no case-insensitive match among the attached keywords, and
        // isPreset is reset after each match. Example: incoming "Java", "java" and "SQL" with
        // "JAVA" attached leaves only "SQL".
        for (String inKeyVal : uniqueList) {
            for (Keyword key : curKeys) {
                if (inKeyVal.equalsIgnoreCase(key.getKeywordName())) {
                    isPreset = true;
                    break;
                }
            }
            if (!isPreset) {
                keywords.add(inKeyVal);
            }
            else {
                isPreset = false;
            }
        }

        logger.debug("Filtered list of keywords to be added to the app " + keywords);

        // Returning here skips both the service call and the event when every name was already
        // attached.
        if (keywords.size() < 1) {
            return;
        }

        List<Integer> existList = new ArrayList<Integer>();
        List<Keyword> newList = new ArrayList<Keyword>();
        Keyword keyword = null;
        for (String key : keywords) {
            // Locking on the interned name makes threads in this JVM that add the same name take
            // turns over getKeyword and addKeyword, so a second thread looks up only after the
            // first has added.
            String keyLock = key.intern();
            synchronized (keyLock) {
                keyword = this.getKeywordMechanics().getKeyword(key, "tag");
                if (keyword == null) {
                    keyword = new Keyword(key, "tag");
                    newList.add(keyword);
                    this.getKeywordMechanics().addKeyword(keyword);
                }
                // Found and newly created keywords alike contribute their IDs, which are what the
                // service attaches and what the event reports.
                existList.add(keyword.getKeywordID());
            }
        }

        getAppEndorsementService().addKeywordToApp(existList, appURI);
        fireTaskTagEvent(appURI, 1, existList, null);
    }

    /**
     * 
     * @see com.talrero.portal.mech.socialbpm.app.IAppEndorsementMechanics#updateAppKeyword(java.util.List, IURI)
     */
    @Override
    public void updateAppKeyword(List<String> keywords, IURI appURI) throws PortalException {
        logger.debug("Updating keywords " + keywords + " to app " + appURI);
        Set<String> uniqueList = new HashSet<String>(keywords);
        List<Keyword> curKeys = getAppEndorsementService().getKeywordByApp(appURI);

        logger.debug("Existing list of keywords attached to the app " + curKeys);

        keywords = new ArrayList<String>();
        Keyword curKey = null;
        boolean isPreset = false;
        // Each attached keyword that matches a wanted name is removed from curKeys. After the
        // loop, curKeys holds the keywords to detach and keywords holds the names to attach.
        // Example: with A (ID 1) and B (ID 2) attached and "a" and "C" wanted, ID 2 is deleted and
        // "C" is added.
        for (String inKeyVal : uniqueList) {
            for (Keyword key : curKeys) {
                if (inKeyVal.equalsIgnoreCase(key.getKeywordName())) {
                    isPreset = true;
                    curKey = key;
                    break;
                }
            }
            if (!isPreset) {
                keywords.add(inKeyVal);
            }
            else {
                isPreset = false;
                curKeys.remove(curKey);
            }
        }

        logger.debug("List of keywords to be deleted from the app " + curKeys);

        List<Integer> keysToRem = new ArrayList<Integer>();
        for (Keyword key : curKeys) {
            keysToRem.add(key.getKeywordID());
        }

        if (keysToRem.size() > 0) {
            deleteKeywordFromApp(appURI, keysToRem);
        }

        logger.debug("List of keywords to be added to the app " + keywords);
        if (keywords.size() > 0) {
            // addKeywordToApp fetches the attached list again, filters again and fires its own
            // code 1 event, just as the delete above fires code 2.
            addKeywordToApp(keywords, appURI);
        }
        // Code 3 fires even when nothing was added or removed; the old tags are the detached
        // Keyword objects and the new tags are the added names.
        fireTaskTagEvent(appURI, 3, curKeys, keywords);
    }

    /**
     * 
     * @see com.talrero.portal.mech.socialbpm.app.IAppEndorsementMechanics#deleteKeywordFromApp(IURI, List)
     */
    @Override
    public void deleteKeywordFromApp(IURI appURI, List<?> keywords) throws PortalException {
        logger.debug("Deleting keywords " + keywords + " from app " + appURI);
        // A null appURI makes this a no-op, with no service call and no event.
        if (appURI != null) {
            getAppEndorsementService().deleteKeywordFromApp(appURI, keywords);
            fireTaskTagEvent(appURI, 2, keywords, null);
        }
    }

    /**
     * 
     * @see com.talrero.portal.mech.socialbpm.app.IAppEndorsementMechanics#deleteKeywordFromApp(IURI)
     */
    @Override
    public void deleteKeywordFromApp(IURI appURI) throws PortalException {
        logger.debug("Deleting all the keywords from app " + appURI);
        if (appURI != null) {
            // A null keyword list is passed to the service for the remove-all case, and the event
            // then carries no tag lists.
            getAppEndorsementService().deleteKeywordFromApp(appURI, null);
            fireTaskTagEvent(appURI, 2, null, null);
        }
    }

    protected IAppEndorsementService getAppEndorsementService() {
        return AppEndorsementService.getInstance();
    }

    /**
     * Get the Keyword Mechanics
     * 
     * @return the keyword mechanics, or null if it could not be obtained
     */
    protected IKeywordMechanics getKeywordMechanics() {
        try {
            // The lookup runs only while the cache is empty; after a PortalException this returns
            // null and the next call tries again.
            if (m_keywordService == null) {
                IMechanicsManager mm;
                mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
                m_keywordService = (IKeywordMechanics) mm.getMechanics(KEYWORD_MECHANICS_NAME);
            }

        }
        catch (PortalException e) {

        }

        return m_keywordService;
    }

    /**
     * Fire the event
     * 
     * @param operation
     */
    public void fireTaskTagEvent(IURI taskURI, int operation, List<?> oldTags, List<?> newTags) {

        // Both lists become strings through ListTools, and any string that StringTools counts as
        // empty is replaced by null before the event is built and raised.
        String oldTagStr = ListTools.listToString(oldTags);
        String newtagStr = ListTools.listToString(newTags);
        if (StringTools.isEmpty(oldTagStr)) {
            oldTagStr = null;
        }

        if (StringTools.isEmpty(newtagStr)) {
            newtagStr = null;
        }
        logger.debug("Firing task tag event for: " + taskURI);
        ITaskTagEvent event = new TaskTagEvent(taskURI, operation, oldTagStr, newtagStr);
        event.raise();
    }

}
