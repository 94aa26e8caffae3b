package com.talrero.caf.faces.util;

public class LogUtils
{
}
