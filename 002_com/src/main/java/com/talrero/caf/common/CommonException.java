package com.talrero.caf.common;

public class CommonException extends Exception {
}
