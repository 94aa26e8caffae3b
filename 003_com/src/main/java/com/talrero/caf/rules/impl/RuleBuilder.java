package com.talrero.caf.rules.impl;

public class RuleBuilder
{
}
