package com.talrero.caf.rules;

public interface ITerm
{
}
