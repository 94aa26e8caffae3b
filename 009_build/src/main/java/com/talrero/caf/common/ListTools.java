package com.talrero.caf.common;

public class ListTools {
}
