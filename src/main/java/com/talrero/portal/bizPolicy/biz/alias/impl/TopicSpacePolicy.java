package com.talrero.portal.bizPolicy.biz.alias.impl;

import com.talrero.portal.bizPolicy.biz.alias.ITopicSpacePolicy;

/**
 * Reuses AliasPolicy unchanged but routes create, lookup and remove to topic space commands by
 * overriding the name getters.
 */
public class TopicSpacePolicy extends AliasPolicy implements ITopicSpacePolicy
{

	/**
	 * getCreateAliasCommandName
	 *
	 * This overrides the method for performing the underlying create 
	 * command.
	 * 
	 * @return the command name
	 */
	@Override
    protected String getCreateAliasCommandName()
	{
		// The resolved command must still be a CreateAlias, since AliasPolicy casts to it.
		return "createTopicSpace";
	}
	
	/**
	 * getLookupAliasCommandName
	 *
	 * This overrides the method for performing the underlying lookup 
	 * command.
	 * 
	 * @return the command name
	 */
	@Override
    protected String getLookupAliasCommandName()
	{
		return "lookupTopicSpace";
	}

	/**
	 * getRemoveAliasCommandName
	 *
	 * This overrides the method for performing the underlying remove 
	 * command.
	 * 
	 * @return the command name
	 */
	@Override
    protected String getRemoveAliasCommandName()
	{
		return "removeTopicSpace";
	}

}
