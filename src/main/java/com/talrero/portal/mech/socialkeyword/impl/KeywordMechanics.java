/*
 * Checks, normalizes and stores portal keywords, and pairs each keyword row with a thing in the
 * meta layer. An add first creates a "basic" thing and uses its database ID as the keyword ID. It
 * then converts the string type to its numeric form and collapses spaces in the name before
 * passing the keyword to the keyword service. An update applies the same normalization to keywords
 * that already carry an ID. A delete finds a missing ID by name and type, removes the row, then
 * destroys the matching thing, logging that last step's failures instead of throwing them. The
 * list and lookup methods check their arguments and delegate to the service.
 */
package com.talrero.portal.mech.socialkeyword.impl;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.mech.socialkeyword.IKeywordMechanics;
import com.talrero.portal.mech.storage.impl.BasicMechanics;
import com.talrero.portal.resources.socialkeyword.KeywordResources;
import com.talrero.portal.service.meta2.IMetaManager;
import com.talrero.portal.service.meta2.IThingIDService;
import com.talrero.portal.service.meta2.IThingService;
import com.talrero.portal.service.meta2.MetaException;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.socialkeyword.IKeywordService;
import com.talrero.portal.service.socialkeyword.Keyword;
import com.talrero.portal.service.socialkeyword.impl.KeywordHelper;
import com.talrero.portal.service.socialkeyword.impl.KeywordService;
import com.talrero.portal.system.PortalSystem;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KeywordMechanics extends BasicMechanics implements IKeywordMechanics {

    private Logger logger = LoggerFactory.getLogger(getClass());

    @Override
    public void addKeyword(Keyword keyword) throws PortalException {

        debugLog("addKeyword (Keyword keyword,IURI principalURI)");
        IThingID keywordId = null;

        // Validation runs before the thing is created, so a rejected keyword never causes a
        // createThing call.
        isValidKeywordForAdd(keyword);

        IMetaManager mm = PortalSystem.getComponentProvider(IMetaManager.class);
        IThingService thingService = mm.getDefaultContext().getThingService();

        // The XType ID registered under "basic" is looked up again on every call, not cached.
        int keywordXTypeID = mm.getDefaultContext().getXTypeService().getXTypeID(
                "basic");
        // The thing's database ID becomes the keyword ID, so the meta-layer thing and the keyword
        // row share one number; destroyThingID relies on this during deletes.
        keywordId = thingService.createThing(keywordXTypeID, null, null);

        // A new Keyword is stored instead of the caller's object, and only the generated ID is
        // copied back afterwards; the caller's type and name stay as they were passed.
        Keyword newKeyword = new Keyword();
        newKeyword.setKeywordID(keywordId.getDbID());
        newKeyword.setType(KeywordHelper.getNumericType(keyword.getType()));
        // Names are normalized before storing: "  Big   Data " is stored as "Big Data".
        newKeyword.setKeywordName(trimSpaces(keyword.getKeywordName()));
        getKeywordService().addKeyword(newKeyword);

        keyword.setKeywordID(newKeyword.getKeywordID());
        debugLog("addKeyword (Keyword added)" + keyword);
    }

    @Override
    public void addKeywords(List<Keyword> keywordSet) throws PortalException {

        debugLog("addKeywords (List<Keyword> keywordSet,IURI principalURI)");
        IMetaManager mm = PortalSystem.getComponentProvider(IMetaManager.class);
        IThingService thingService = mm.getDefaultContext().getThingService();

        int keywordXTypeID = mm.getDefaultContext().getXTypeService().getXTypeID(
                "basic");
        IThingID keywordId = null;
        // Check for the valid keywords present in the input keywords list
        List<Keyword> validKeywordList = new ArrayList<Keyword>();
        // Validation and thing creation alternate keyword by keyword, and the service is called
        // only after every keyword in the list has passed.
        for (Keyword keyword : keywordSet) {
            isValidKeywordForAdd(keyword);
            keywordId = thingService.createThing(keywordXTypeID, null, null);
            // Unlike addKeyword, this writes the ID, the numeric type and the trimmed name into
            // the caller's own Keyword objects, and those same objects go to the service.
            keyword.setKeywordID(keywordId.getDbID());
            keyword.setType(KeywordHelper.getNumericType(keyword.getType()));
            keyword.setKeywordName(trimSpaces(keyword.getKeywordName()));
            validKeywordList.add(keyword);
        }

        // Add the keywords
        getKeywordService().addKeywords(validKeywordList);

        debugLog("addKeywords (Keyword list added)" + keywordSet);
    }

    @Override
    public void updateKeyword(Keyword keyword) throws PortalException {

        debugLog("updateKeyword (Keyword keyword,IURI principalURI)");

        // Validate the input keyword for update
        isValidKeywordForUpdate(keyword);

        // Update the keyword
        keyword.setType(KeywordHelper.getNumericType(keyword.getType()));
        keyword.setKeywordName(trimSpaces(keyword.getKeywordName()));
        getKeywordService().updateKeyword(keyword);

        debugLog("updateKeyword (Keyword updated)" + keyword);
    }

    @Override
    public void updateKeywords(List<Keyword> keywordSet) throws PortalException {

        debugLog("updateKeywords (List<Keyword> keywordSet,IURI principalURI)");

        // Validate the input list of keywords
        List<Keyword> validKeywordList = new ArrayList<Keyword>();
        // One invalid keyword throws before the service is reached, so no update from the list is
        // applied.
        for (Keyword keyword : keywordSet) {
            isValidKeywordForUpdate(keyword);
            keyword.setType(KeywordHelper.getNumericType(keyword.getType()));
            keyword.setKeywordName(trimSpaces(keyword.getKeywordName()));
            validKeywordList.add(keyword);
        }
        // Update the valid keywords in the database
        getKeywordService().updateKeywords(validKeywordList);

        debugLog("updateKeywords (Keyword list updated)" + keywordSet);
    }

    @Override
    public void deleteKeyword(Keyword keyword) throws PortalException {

        debugLog("deleteKeyword (Keyword keyword, IURI principalURI)");

        // When the argument has no ID, this returns the stored keyword found by name and type, and
        // that keyword's ID is used for both the row delete and the thing destroy.
        Keyword validKeyword = validateKeywordForDelete(keyword);
        int dbId = validKeyword.getKeywordID();
        // Delete the keyword from db
        int returnValue = getKeywordService().deleteKeyword(validKeyword);
        // A result of zero means no row was removed; it is only logged, and the thing destroy is
        // still attempted.
        if (returnValue == 0) {
            debugLog("keyword not deleted as it doesn't exist");
        }
        // delete the thingID in the Meta layer
        try {
            // A failure to destroy the meta-layer thing is caught and logged at debug level, so it
            // never makes the delete throw.
            destroyThingID(dbId);
        } catch (Exception ex) {
            debugLog(dbId + " could not be destroyed");
        }
        debugLog("deleteKeyword (Keyword deleted)" + keyword);
    }

    @Override
    public void deleteKeywords(List<Keyword> keywordSet) throws PortalException {

        debugLog("deleteKeywords (List<Keyword> keywordSet)");
        // validate the keywords list
        List<Keyword> keywordSetRefined = new ArrayList<Keyword>();
        Keyword keywordRefined = null;
        // Each validated keyword is copied into a new object holding only its ID, name and type,
        // and the copies are what the service receives.
        for (Keyword keyword : keywordSet) {
            Keyword validKeyword = validateKeywordForDelete(keyword);
            int dbId = validKeyword.getKeywordID();
            keywordRefined = new Keyword();
            keywordRefined.setKeywordID(dbId);
            keywordRefined.setKeywordName(validKeyword.getKeywordName());
            keywordRefined.setType(validKeyword.getType());
            keywordSetRefined.add(keywordRefined);
        }
        // delete the keywords from db
        List<Integer> deletedKeywords = getKeywordService().deleteKeywords(keywordSetRefined);
        if (deletedKeywords == null || deletedKeywords.isEmpty()) {
            debugLog("keywords not deleted as it doesn't exist");
        }
        // delete the thingIDs in the Meta layer
        for (Integer dbId : deletedKeywords) {
            try {
                destroyThingID(dbId);
            } catch (Exception ex) {
                debugLog(dbId + " could not be destroyed");
            }
        }

        debugLog("deleteKeywords (Keyword list deleted)" + keywordSet);
    }

    public List<Keyword> listKeywords() throws PortalException {

        debugLog("listKeywords (IURI principalURI)");
        return getKeywordService().listKeywords();
    }

    @Override
    public List<Keyword> listKeywordsByType(String keywordType) throws PortalException {

        debugLog("listKeywords (String keywordType,IURI principalURI)");
        // An empty type means no filter, so every keyword is returned; a non-empty type that
        // isValidStrType rejects throws POP.019.0010 with that type as its argument.
        if (StringTools.isEmpty(keywordType)) {
            return listKeywords();
        } else {
            if (!KeywordHelper.isValidStrType(keywordType)) {
                throw new PortalException(KeywordResources.class,
                        "POP.019.0010", new Object[] { keywordType });
            }
        }

        return getKeywordService().listKeywordsByType(
                KeywordHelper.getNumericType(keywordType));
    }

    @Override
    public List<Keyword> listKeywordsByName(String keywordName) throws PortalException {

        debugLog("listKeywords (String keywordName,IURI principalURI)");
        // An empty name also falls back to the full list; a non-empty name is passed as given,
        // without trimSpaces.
        if (StringTools.isEmpty(keywordName)) {
            return listKeywords();
        }

        return getKeywordService().listKeywordsByName(keywordName);
    }

    @Override
    public Keyword getKeyword(String keywordName, String keywordType) throws PortalException {

        debugLog("getKeyword (String keywordName, String keywordType)");
        /* Returns the Keyword from the keywordService based on keyword name */
        if (StringTools.isEmpty(keywordName, keywordType)
                || !KeywordHelper.isValidStrType(keywordType)) {
            // The name and the type must both be non-empty and the type must be valid; the error
            // carries both values.
            throw new PortalException(KeywordResources.class,
                    "POP.019.0011", new Object[] { keywordName, keywordType });
        }

        // The name is not normalized here, while stored names were trimmed and space-collapsed
        // during add and update.
        return getKeywordService().getKeyword(keywordName, KeywordHelper.getNumericType(keywordType));
    }

    @Override
    public Keyword getKeyword(Integer keywordId) throws PortalException {

        debugLog("getKeyword (Integer keywordId)");
        // A null ID is rejected here instead of being passed on to the service.
        if (keywordId == null) {
            throw new PortalException(KeywordResources.class,
                    "POP.019.0012");
        }

        return getKeywordService().getKeyword(keywordId);
    }

    public IKeywordService getKeywordService() {
        return KeywordService.getInstance();
    }
    
    /**
     * Deletes the thingID in the Meta layer
     */
    protected void destroyThingID(int dbId) throws MetaException {

        debugLog("destroyThingID(int dbId)");
        IMetaManager mm = PortalSystem.getComponentProvider(IMetaManager.class);
        IThingIDService thingIDService = mm.getDefaultContext().getThingIDService();
        // The stored integer ID is mapped back to a thing ID; a null result means there is nothing
        // to destroy, and the method returns without doing anything.
        IThingID thingID = thingIDService.convertToCurrentFormat(dbId);
        if (thingID != null) {
            thingID.getThing().destroy();
        }
    }
    
    /**
     * Returns the keyword whose ID the delete will use: the argument itself when it has an ID,
     * otherwise the stored match for its name and type.
     */
    protected Keyword validateKeywordForDelete(Keyword keyword) throws PortalException {

        // Keyword to be deleted cannot be null
        if (keyword == null) {
            throw new PortalException(KeywordResources.class,
                    "POP.019.0008");
        }

        // Check if keyword id is capturing the keyword id, if not then fetch
        // the keyword from db and get the id to be used
        if (keyword.getKeywordID() == null) {
            // The stored copy replaces the argument; getKeyword throws POP.019.0011 first if the
            // name is empty or the type is empty or invalid.
            keyword = getKeyword(keyword.getKeywordName(), keyword.getType());
        }
        // If keyword did not exist in the first place, throw
        if (keyword == null) {
            // Reached when the lookup by name and type returned null, meaning no stored keyword
            // matched.
            throw new PortalException(KeywordResources.class,
                    "POP.019.0009", new Object[] { null, null });

        }
        // Keyword already exists, return the same
        return keyword;
    }

    /**
     * Throws instead of returning a result, with one key per failure: a null keyword, then an
     * empty name or an empty or invalid type, then disallowed characters. Because of this order,
     * the character check only ever sees a non-empty name.
     */
    protected void isValidKeywordForAdd(Keyword keyword) throws PortalException {

        // Keyword should not be null and should not have a null valued
        // name or type
        if (keyword == null) {
            throw new PortalException(KeywordResources.class,
                    "POP.019.0001");
        }
        if (StringTools.isEmpty(keyword.getKeywordName(), keyword.getType())
                || !KeywordHelper.isValidStrType(keyword.getType())) {
            throw new PortalException(KeywordResources.class,
                    "POP.019.0002", new Object[] {
                            keyword.getKeywordName(), keyword.getType() });
        }
        if (!isValidCharacterSet(keyword.getKeywordName())) {
            throw new PortalException(KeywordResources.class,
                    "POP.019.0003", new Object[] {
                            keyword.getKeywordName() });
        }
    }

    /**
     * The same checks as for add under different keys, plus a required keyword ID, which is
     * checked last.
     */
    protected void isValidKeywordForUpdate(Keyword keyword) throws PortalException {

        // Keyword should not be null and should not have a null valued keyword
        // id, name or type
        if (keyword == null) {
            throw new PortalException(KeywordResources.class,
                    "POP.019.0004");
        }
        if (StringTools.isEmpty(keyword.getKeywordName(), keyword.getType())
                || !KeywordHelper.isValidStrType(keyword.getType())) {
            throw new PortalException(KeywordResources.class,
                    "POP.019.0005", new Object[] {
                            keyword.getKeywordName(), keyword.getType() });
        }
        if (!isValidCharacterSet(keyword.getKeywordName())) {
            throw new PortalException(KeywordResources.class,
                    "POP.019.0006", new Object[] {
                            keyword.getKeywordName() });
        }
        if (keyword.getKeywordID() == null) {
            throw new PortalException(KeywordResources.class,
                    "POP.019.0007", new Object[] { keyword.getKeywordID() });
        }
    }

    protected boolean isValidCharacterSet(String keywordName) throws PortalException {
        // matches() needs the whole trimmed name to consist of characters from this class, and +
        // needs at least one, so a name made only of spaces fails.
        String regex = "[a-zA-Z0-9-_ ]+?";
        // Trimming first means leading, trailing and repeated spaces have no effect on the result.
        keywordName=trimSpaces(keywordName);
        return keywordName.matches(regex);
    }

    /**
     * Trims both ends, then collapses each run of spaces into a single space: "  a   b " becomes
     * "a b". Tabs and other whitespace inside the name are left as they are.
     */
    protected String trimSpaces(String keywordName) {

        keywordName = keywordName.trim();
        keywordName = keywordName.replaceAll(" +", " ");
        return keywordName;
    }

    protected void debugLog(String message) {

        if (logger.isDebugEnabled()) {
            logger.debug(message);
        }
    }
}
