package com.talrero.caf.rules.impl.comparator;

public class BaseComparator
{
}
