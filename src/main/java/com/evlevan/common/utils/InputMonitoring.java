package com.evlevan.common.utils;

/**
 * Input monitoring modes of the "input_monitoring" preference. The preference stores the constant
 * name and the engine receives the ordinal (RLEngine.setInputMonitoring).
 */
public enum InputMonitoring {
    OFF,
    AUTO,
    ON
}
