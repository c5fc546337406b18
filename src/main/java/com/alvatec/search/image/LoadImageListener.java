package com.alvatec.search.image;

import com.alvatec.common.NBIListener;

/**
 * Receives the image loaded by a {@link LoadImageRequest}.
 */
public interface LoadImageListener extends NBIListener {
    void onLoadImage(LoadImageInformation information, LoadImageRequest request);
}
