package com.talrero.caf.faces.context;

public class ContextUtils
{
}
