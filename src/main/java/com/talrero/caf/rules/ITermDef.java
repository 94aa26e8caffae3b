package com.talrero.caf.rules;

/**
 * Describes one kind of term (its unique ID, display name and description) and the factory that
 * creates and serializes terms of that kind.
 */
public interface ITermDef
{
    /**
     * The key that IRuleBuilder.getTermDef looks up.
     */
    public String getID();

    public String getDisplayName();

    public String getDescription();

    public ITermFactory getTermFactory();
}
