package com.talrero.caf.rules.impl.logicalOp;

public class BaseLogicalOp
{
}
