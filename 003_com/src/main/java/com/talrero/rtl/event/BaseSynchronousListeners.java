package com.talrero.rtl.event;

public class BaseSynchronousListeners {
}
