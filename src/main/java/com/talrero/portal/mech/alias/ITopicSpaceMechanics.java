package com.talrero.portal.mech.alias;

/**
 * Interface for mechanics accessing tree-wide aliases.
 */
public interface ITopicSpaceMechanics extends IAliasMechanics
{
}
