package com.evlevan.common.objects;

/**
 * A section listing products: either the skus given (skuList), or the products matching criteria
 * (a SectionFilterUtils.Criteria name) and categories, sorted by sort, at most limit of them (-1:
 * no limit). Missing values are null.
 */
public final class InAppListStoreSection extends BaseStoreSection {

    private final String criteria;
    private final int limit;
    private final String[] skuList;
    private final int[] categories;
    private final String sort;

    public InAppListStoreSection(String id, String title, String height, SectionAudience audience,
                                 String criteria, Integer limit, String[] skuList, int[] categories,
                                 String sort) {
        super(id, title, height, audience);
        this.criteria = criteria;
        this.limit = limit != null ? limit : -1;
        this.skuList = skuList;
        this.categories = categories;
        this.sort = sort;
    }

    public String getCriteria() {
        return criteria;
    }

    public int getLimit() {
        return limit;
    }

    public String[] getSkuList() {
        return skuList;
    }

    public int[] getCategories() {
        return categories;
    }

    public String getSort() {
        return sort;
    }
}
