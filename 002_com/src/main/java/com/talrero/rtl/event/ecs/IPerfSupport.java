package com.talrero.rtl.event.ecs;

public interface IPerfSupport {
}
