package com.talrero.portal.mech.storage;

/**
 * This interface describes the mechanics for managing topics.
 */

public interface ITopicMechanics 
   extends IContainerMechanics
{
}
