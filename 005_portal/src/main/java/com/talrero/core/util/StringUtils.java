package com.talrero.core.util;

public class StringUtils
{
}
