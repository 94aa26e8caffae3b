package com.talrero.portal.bizPolicy.biz.alias;

/**
 * Alias policy for topic spaces.
 */
public interface ITopicSpacePolicy extends IAliasPolicy
{
}
