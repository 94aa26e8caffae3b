package com.talrero.caf.rules;

public class RuleParseException extends RuleException
{
}
