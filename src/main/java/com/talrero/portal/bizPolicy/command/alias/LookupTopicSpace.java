/*
 * Runs the LookupAlias flow unchanged for topic spaces and swaps only the mechanics used to
 * resolve keys.
 */
package com.talrero.portal.bizPolicy.command.alias;

import com.talrero.portal.PortalException;
import com.talrero.portal.mech.alias.IAliasMechanics;

/**
 * Command to look up a topic space alias.
 */
public class LookupTopicSpace extends LookupAlias {

    // ===================================================================
    // Constants
    // ===================================================================

    /** Command name */
    public static final String LOOKUP_TOPIC_SPACE = "lookupTopicSpace";

    // ===================================================================
    // Overridables
    // ===================================================================

    /*
     * (non-Javadoc)
     * 
     * @see com.talrero.portal.bizPolicy.command.alias.LookupAlias#getAliasMechanics()
     */
    @Override
    protected IAliasMechanics getAliasMechanics() throws PortalException {
        // Keys are resolved by the "topicspace" mechanics, while LookupAlias still checks thing
        // IDs through the "access" mechanics and tags its errors lookupAlias.
        return (IAliasMechanics) getMechanics("topicspace");
    }
}
