/*
 * Pairs each raw notification-type string of the API with a constant through StringValue's value.
 * The fourteen named types each carry their own snake_case name as that value, and UNKNOWN carries
 * "unknown".
 */
package com.vimeo.networking2.enums

/**
 * Type of a notification. The constants are the notification types counted by NotificationTypeCount.
 */
enum class NotificationType(override val value: String?) : StringValue {
    ACCOUNT_EXPIRATION_WARNING("account_expiration_warning"),
    COMMENT("comment"),
    CREDIT("credit"),
    FOLLOW("follow"),
    FOLLOWED_USER_VIDEO_AVAILABLE("followed_user_video_available"),
    LIKE("like"),
    MENTION("mention"),
    REPLY("reply"),
    SHARE("share"),
    STORAGE_WARNING("storage_warning"),
    VIDEO_AVAILABLE("video_available"),
    VOD_PREORDER_AVAILABLE("vod_preorder_available"),
    VOD_PURCHASE("vod_purchase"),
    VOD_RENTAL_EXPIRATION_WARNING("vod_rental_expiration_warning"),
    UNKNOWN("unknown")
}
