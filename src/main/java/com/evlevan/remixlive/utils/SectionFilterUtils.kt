package com.evlevan.remixlive.utils

import com.evlevan.common.objects.InAppDesc
import com.evlevan.common.objects.InAppListStoreSection
import com.evlevan.remixlive.loaders.InAppLoader

/**
 * Picks the products of a store section, and the packs suggested beside a pack.
 */
object SectionFilterUtils {

    /** The catalogue's section "criteria" values: which products a section lists. */
    enum class Criteria {
        isPack, isBundle, isFeature, isFx, isFree
    }

    private const val SUGGESTION_COUNT = 10

    /**
     * The section's skus in the given order when it names some; else the products matching its
     * criteria (an unknown one matches nothing) and categories, newest first for sort "date",
     * at most limit of them (-1: all).
     */
    fun retrieveInAppsForSection(section: InAppListStoreSection, wrapper: InAppLoader.StoreObjectsWrapper): List<InAppDesc> {
        val all = wrapper.packsList + wrapper.bundleList + wrapper.featureList + wrapper.fxList
        section.skuList?.takeIf { it.isNotEmpty() }?.let { skus ->
            return skus.mapNotNull { sku -> all.find { it.sku == sku } }
        }
        val criteria = Criteria.values().find { it.name == section.criteria } ?: return emptyList()
        var descs = when (criteria) {
            Criteria.isPack -> wrapper.packsList
            Criteria.isBundle -> wrapper.bundleList
            Criteria.isFeature -> wrapper.featureList
            Criteria.isFx -> wrapper.fxList
            Criteria.isFree -> wrapper.packsList.filter { it.discount >= 100 }
        }
        section.categories?.takeIf { it.isNotEmpty() }?.let { categories ->
            descs = descs.filter { it.categoryID in categories }
        }
        if (section.sort == "date") descs = descs.sortedByDescending { it.creationDate }
        return if (section.limit >= 0) descs.take(section.limit) else descs
    }

    /**
     * Other packs of the same category as desc, newest first, then the other packs; none without a
     * loaded store.
     */
    fun retrievePacksForSuggestion(desc: InAppDesc, wrapper: InAppLoader.StoreObjectsWrapper?): List<InAppDesc> {
        val packs = wrapper?.packsList?.filter { it.sku != desc.sku } ?: return emptyList()
        val (sameCategory, others) = packs.partition { it.categoryID == desc.categoryID }
        return (sameCategory + others).take(SUGGESTION_COUNT)
    }
}
