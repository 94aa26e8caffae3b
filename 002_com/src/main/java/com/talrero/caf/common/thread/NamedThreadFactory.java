package com.talrero.caf.common.thread;

public class NamedThreadFactory {
}
