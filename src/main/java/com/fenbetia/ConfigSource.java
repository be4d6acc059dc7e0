package com.fenbetia;

/** The configuration that scanners and checkers are created with; it is also a {@link ContextHolder}. */
public interface ConfigSource {
}
