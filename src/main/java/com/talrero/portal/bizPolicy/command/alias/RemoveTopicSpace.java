/*
 * Runs the inherited RemoveAlias flow against the mechanics registered as topicspace, because
 * RemoveAlias fetches its mechanics through getAliasMechanics.
 */
package com.talrero.portal.bizPolicy.command.alias;

import com.talrero.portal.PortalException;
import com.talrero.portal.mech.alias.IAliasMechanics;

public class RemoveTopicSpace extends RemoveAlias 
{

	public static final String REMOVE_TOPIC_SPACE	= "removeTopicSpace";
	
	
	protected IAliasMechanics getAliasMechanics()
		throws PortalException
	{
		return (IAliasMechanics)getMechanics("topicspace");	
	}

	
}
