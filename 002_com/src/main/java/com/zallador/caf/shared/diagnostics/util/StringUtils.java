package com.zallador.caf.shared.diagnostics.util;

public class StringUtils
{
}
