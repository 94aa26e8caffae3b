package com.talrero.caf.rules.edit;

public interface IRuleEditingContext
{
}
