package com.talrero.rtl.event;

public class BaseListeners {
    public static class ClassEvListener {}
}
