/* Stand-in for the WhyNotImageCarousel library (not served here): one image of the carousel. */
package org.imaginativeworld.whynotimagecarousel;

public class CarouselItem {
    private final String imageUrl;

    public CarouselItem(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
