package com.alvatec.search.coupons.category;

/**
 * Broad categories, categories and sub categories returned by a category list request.
 */
public interface GetCategoryListInformation {
    String[] getBroadCategoryList();

    String[] getCategoryList();

    String[] getSubCategoryList();
}
