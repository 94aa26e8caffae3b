package com.talrero.caf.rules;

public interface IRule
{
}
