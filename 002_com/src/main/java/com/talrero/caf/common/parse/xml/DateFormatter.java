package com.talrero.caf.common.parse.xml;

public class DateFormatter {
}
