package com.talrero.caf.rules;

public class RuleException extends Exception
{
}
