/*
 * Holds a String key and an Image as one value whose equals and hashCode both depend on the two
 * fields together, so it can serve as a hash key.
 */
package app.model;

import flipboard.model.Image;

import java.util.Arrays;

public class ImageKey {
    public String key;
    public Image image;

    public ImageKey(String key, Image image) {
        this.key = key;
        this.image = image;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ImageKey imageKey = (ImageKey) o;
        // Calls equals on this object's own fields, so key and image must be non-null here, while
        // hashCode accepts nulls through Arrays.hashCode.
        return key.equals(imageKey.key) && image.equals(imageKey.image);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(new Object[]{key, image});
    }
}
