package com.talrero.caf.faces.application;

public class CAFMethodExpression
{
}
