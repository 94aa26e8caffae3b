package com.talrero.caf.rules.edit.impl;

public class RuleEditingSession
{
}
