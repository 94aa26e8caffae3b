package com.talrero.portal.system;

/**
 * A rule that is evaluated against a target URI.
 */
public interface IRuleEx extends IRule
{
}
