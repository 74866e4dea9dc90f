/*
 * Gathers app-wide compile-time values in a companion object: fragment tags, share and
 * support-email text templates, delays in milliseconds, API and web URL prefixes, rate-us dialog
 * thresholds and the API page size of 20.
 */
package com.torviVo.android.rickAndMorty.local_db

class Constants {
    companion object {
        const val ABOUT_CONFIG_DEVELOPER_EMAIL_ADDRESS = "support@app-studio.example"

        /**
         * Each tag string equals its own constant name, so the tags stay distinct as long as the
         * names do.
         */
        const val SPLASH_LOGO_FRAGMENT_TAG = "SPLASH_LOGO_FRAGMENT_TAG"
        const val ON_BOARDING_FRAGMENT_TAG = "ON_BOARDING_FRAGMENT_TAG"
        const val SIGN_IN_FRAGMENT_TAG = "SIGN_IN_FRAGMENT_TAG"
        const val MAIN_FRAGMENT_TAG = "MAIN_FRAGMENT_TAG"
        const val CHARACTER_FRAGMENT_TAG = "CHARACTER_FRAGMENT_TAG"
        const val CHARACTER_INFO_FRAGMENT_TAG = "CHARACTER_INFO_FRAGMENT_TAG"
        const val LOCATION_INFO_FRAGMENT_TAG = "LOCATION_INFO_FRAGMENT_TAG"
        const val EPISODE_FRAGMENT_TAG = "EPISODE_FRAGMENT_TAG"

        const val ABOUT_CONFIG_EMAIL_BODY_TEMPLATE = "A few notes i have to say:\n"
        const val ABOUT_CONFIG_EMAIL_SUBJECT_TEMPLATE = "I want Support for "
        const val ABOUT_CONFIG_SHARE_ACTION_TEMPLATE = "Check out this Cool App!\n"
        const val APP_WEB_HOME_PAGE_URL = "https://app-studio.example"

        const val TOP_BACKGROUNDS_AMOUNT = 5
        /**
         * The durations here are milliseconds typed as Long; for example, 13000 is thirteen
         * seconds and 19000 is nineteen seconds.
         */
        const val ONE_SECOND_DELAY_MS: Long = 1000
        const val SMALL_DELAY_MS: Long = 200
        const val MAX_LOADING_TIME_MS: Long = 13000
        const val MEDIUM_DELAY_MS: Long = 400
        const val MORE_THAN_ONE_SEC_DELAY_MS: Long = 1600
        const val REFRESH_DATA_RATE_MS: Long = 19000

        /**
         * This works out to 1000 × 60 × 16 = 960,000 ms, or sixteen minutes; multiplying by 1L
         * makes the constant a Long like the other millisecond values.
         */
        const val CACHE_EXPIRATION = 1000 * 60 * 16 * 1L

        const val DEFAULT_EPISODES_URL = "https://www.adultswim.com/videos/rick-and-morty"
        /**
         * The prefix ends in "q=" and the image suffix starts with "&", so a query fits between
         * them, and the suffix narrows the search to images.
         */
        const val GOOGLE_SEARCH_PREFIX = "https://www.google.com/search?q="
        const val GOOGLE_IMAGE_SEARCH_SUFFIX = "&tbm=isch"

        const val REMOTE_CONFIG_VERSION_JSON_PARAM = "rickAndMortyVersionJson"

        const val BASE_SERVER_URL = "https://rickandmortyapi.com/api/"

        const val CHARACTER_URL_PREFIX = "https://rickandmortyapi.com/api/character/"
        const val LOCATION_URL_PREFIX = "https://rickandmortyapi.com/api/location/"

        /**
         * Both paginated prefixes end in "?page=", so a page number is appended directly.
         */
        const val CHARACTER_PAGINATED_URL_PREFIX = "https://rickandmortyapi.com/api/character/?page="
        const val EPISODES_PAGINATED_URL_PREFIX = "https://rickandmortyapi.com/api/episode/?page="
        const val EPISODES_URL_PREFIX = "https://rickandmortyapi.com/api/episode/"

        const val NETFLIX_SHOW_URL = "https://www.netflix.com/title/80014749"

        const val NETFLIX_VIDEO_PREFIX = "http://www.netflix.com/watch/"

        const val RATE_US_DIALOG_MIN_SESSION_TO_APPEAR = 7
        const val RATE_US_DIALOG_RATING_THRESHOLD = 4.0f

        const val API_PAGINATION_ITEMS_PER_PAGE = 20

        const val GOOGLE_STORE_BASE_URL = "https://play.google.com/store/apps/details?id="
    }

}
