package com.talrero.caf.faces.convert;

public class ConvertUtils
{
}
