package com.alvatec.search;

import com.alvatec.common.NBIRequest;

/**
 * Base of the coupon, store and category search requests.
 */
public abstract class SearchRequest implements NBIRequest {
}
