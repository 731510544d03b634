// Stand-in for the ad service's request (com.google.ads), which no registry serves: only the
// members this app uses. No ad is fetched, so the keywords go nowhere.
package com.google.ads;

public class AdRequest {
	public void addKeyword(String keyword) {
	}
}
