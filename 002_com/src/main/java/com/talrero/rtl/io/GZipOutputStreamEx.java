package com.talrero.rtl.io;

public class GZipOutputStreamEx {
}
