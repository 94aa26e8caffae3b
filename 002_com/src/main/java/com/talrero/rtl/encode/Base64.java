package com.talrero.rtl.encode;

public class Base64 {
}
