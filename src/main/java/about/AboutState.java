/*
 * Holds one static flag that says whether non-personalised ads were chosen.
 */
package about;

/**
 * The about page's state. nonPersonalizedAds is the inverse of the personalised-ads switch.
 */
public final class AboutState {
    public static boolean nonPersonalizedAds = false;
}
