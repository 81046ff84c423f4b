package com.evlevan.common.objects;

/**
 * Who a store section is shown to. The catalogue gives it as the ordinal ("audience"), so the
 * order of the values is part of the catalogue format.
 */
public enum SectionAudience {
    All, NonSubscribers, Subscribers
}
