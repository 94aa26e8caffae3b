package com.talrero.caf.common;

public class ServerCommon {
}
