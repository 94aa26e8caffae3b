/*
 * Reuses the whole CreateAlias flow for topic spaces and changes only where the alias mechanics
 * come from.
 */
package com.talrero.portal.bizPolicy.command.alias;

import com.talrero.portal.PortalException;
import com.talrero.portal.mech.alias.IAliasMechanics;

/**
 * Command to create a new topic space alias.
 */
public class CreateTopicSpace extends CreateAlias {
    // ===================================================================
    // Constants
    // ===================================================================

    /** Command name */
    public static final String CREATE_TOPIC_SPACE = "createTopicSpace";

    // ===================================================================
    // Overridables
    // ===================================================================

    /*
     * (non-Javadoc)
     * 
     * @see com.talrero.portal.bizPolicy.command.alias.CreateAlias#getAliasMechanics()
     */
    @Override
    protected IAliasMechanics getAliasMechanics() throws PortalException {
        // Validation, access checks, the write and events all go through the mechanics registered
        // as "topicspace"; errors still carry the createAlias command name, because CreateAlias
        // builds them.
        return (IAliasMechanics) getMechanics("topicspace");
    }

}
