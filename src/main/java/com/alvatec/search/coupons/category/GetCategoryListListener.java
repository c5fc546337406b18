package com.alvatec.search.coupons.category;

import com.alvatec.common.NBIListener;

/**
 * Receives the category lists found by a {@link GetCategoryListRequest}.
 */
public interface GetCategoryListListener extends NBIListener {
    void onGetCategoryList(GetCategoryListInformation information, GetCategoryListRequest request);
}
