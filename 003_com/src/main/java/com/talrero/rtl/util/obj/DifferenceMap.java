package com.talrero.rtl.util.obj;

public class DifferenceMap {
}
