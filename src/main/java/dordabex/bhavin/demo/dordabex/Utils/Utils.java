package dordabex.bhavin.demo.dordabex.Utils;

/**
 * Values shared by the screens.
 */
public class Utils {

    // The encrypted address of the ad-id service. Its value is not part of these sources.
    public static final String GetDetailbyRegKey = "";
}
