package com.talrero.rtl.util;

public class RuntimeUtilOsgi {
}
