package com.talrero.rtl.event.ecs;

public interface IObjectSupport {
}
