// Stand-in for the ads SDK's reward item; the app reads none of its members.
package com.google.android.gms.ads.rewarded;

/**
 * Has no members, unlike the SDK's getAmount and getType.
 */
public interface RewardItem {
}
