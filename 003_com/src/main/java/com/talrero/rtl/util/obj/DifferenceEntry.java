package com.talrero.rtl.util.obj;

public class DifferenceEntry {
}
