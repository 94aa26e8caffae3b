package com.talrero.rtl.error;

public class GlobalErrorException extends Exception {
}
