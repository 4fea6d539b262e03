package com.google.android.gms.ads;

/**
 * Stand-in for the ad request; made by its builder d_2.
 */
public class b_2 {
    b_2() {
    }
}
