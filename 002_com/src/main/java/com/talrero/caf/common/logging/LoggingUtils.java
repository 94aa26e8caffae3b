package com.talrero.caf.common.logging;

public class LoggingUtils {
}
