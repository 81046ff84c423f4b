package com.evlevan.common.billing

/**
 * Whether a pack is free or premium. Stored in the database as the ordinal (the packs' isPremium
 * column), so the order must not change.
 */
enum class PricingType {
    FREE,
    PREMIUM
}
