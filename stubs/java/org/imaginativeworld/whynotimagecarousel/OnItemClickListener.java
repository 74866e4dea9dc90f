/* Stand-in for the WhyNotImageCarousel library (not served here): taps on a carousel image. */
package org.imaginativeworld.whynotimagecarousel;

public interface OnItemClickListener {
    void onClick(int position, CarouselItem carouselItem);

    void onLongClick(int position, CarouselItem dataObject);
}
