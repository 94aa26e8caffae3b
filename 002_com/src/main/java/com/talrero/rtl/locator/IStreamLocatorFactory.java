package com.talrero.rtl.locator;

public interface IStreamLocatorFactory {
}
