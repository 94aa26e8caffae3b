package com.talrero.rtl.mail;

public class MailUtil {
}
