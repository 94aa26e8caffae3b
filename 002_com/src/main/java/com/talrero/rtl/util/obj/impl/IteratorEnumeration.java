package com.talrero.rtl.util.obj.impl;

public class IteratorEnumeration {
}
