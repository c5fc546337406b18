package com.alvatec.search.image;

import com.alvatec.map.data.Image;

/**
 * The image that a {@link LoadImageRequest} loaded.
 */
public interface LoadImageInformation {
    Image getImage() throws IllegalArgumentException;
}
