@file:JvmName("NotificationUtils")

package com.vimeo.networking2

import com.vimeo.networking2.enums.NotificationType

/**
 * The notification type matching the raw type string, or [NotificationType.UNKNOWN] if none matches.
 */
public val Notification.type: NotificationType
    get() = NotificationType.values().firstOrNull { it.value == rawType } ?: NotificationType.UNKNOWN
