package com.evlevan.common.marketing

/**
 * Analytics event names; each app adds its own as extensions.
 */
object TagKeys
