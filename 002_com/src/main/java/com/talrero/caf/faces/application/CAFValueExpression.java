package com.talrero.caf.faces.application;

public class CAFValueExpression
{
}
