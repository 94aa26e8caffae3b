package com.talrero.rtl.tools;

public class PrettyProperties {
}
