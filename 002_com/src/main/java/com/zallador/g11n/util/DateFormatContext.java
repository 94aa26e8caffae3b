package com.zallador.g11n.util;

public class DateFormatContext
{
}
