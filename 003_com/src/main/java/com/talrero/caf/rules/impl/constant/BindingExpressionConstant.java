package com.talrero.caf.rules.impl.constant;

public class BindingExpressionConstant
{
}
