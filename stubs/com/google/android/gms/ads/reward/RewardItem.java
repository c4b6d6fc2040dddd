// Stand-in for the Google Mobile Ads reward (com.google.android.gms.ads.reward.RewardItem): the
// reward a watched video earns.
package com.google.android.gms.ads.reward;

public class RewardItem {
}
