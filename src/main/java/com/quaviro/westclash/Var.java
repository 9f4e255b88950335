package com.quaviro.westclash;

public class Var {
	public static final String AF_DEV_KEY = "YOUR_APPSFLYER_DEV_KEY";


	public final static String FLURRY_ID = "YOUR_FLURRY_API_KEY";  //flurry key

	public final static String ADMOB_Banner = "ca-app-pub-3940256099942544/6300978111"; //adBanner id

	public static String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

	public static String FACEBOOK_Interstitial = "XXXXXXXXXXXXXX"; //facebook bidding interstitial placement id

	public static String FACEBOOK_Video = "XXXXXXXXXXXXXX"; //facebook bidding rewarded video placement id


	/**
	 * Returns false for null, an empty string or the all-X string; any other value counts as set.
	 */
	public static boolean IsValid( String id ) {
		if( id == null || id.equals("") || id.equals("XXXXXXXXXXXXXX") )
			return false;

		return true;
	}
}
