package com.talrero.rtl.encode;

public class BASE64Encoder {
}
