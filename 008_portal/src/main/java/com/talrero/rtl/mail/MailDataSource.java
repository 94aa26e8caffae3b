package com.talrero.rtl.mail;

public class MailDataSource {
}
