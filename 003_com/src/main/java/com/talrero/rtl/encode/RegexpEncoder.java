package com.talrero.rtl.encode;

public class RegexpEncoder {
}
