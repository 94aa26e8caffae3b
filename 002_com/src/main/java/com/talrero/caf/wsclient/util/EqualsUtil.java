package com.talrero.caf.wsclient.util;

public class EqualsUtil
{
}
