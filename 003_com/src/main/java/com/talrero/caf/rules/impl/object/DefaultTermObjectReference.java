package com.talrero.caf.rules.impl.object;

public class DefaultTermObjectReference
{
}
