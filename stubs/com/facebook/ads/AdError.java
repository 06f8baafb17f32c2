// Stand-in for an outside ad service (see README): no ad ever loads here.
package com.facebook.ads;

/** The error an ad reports to its listener. */
public class AdError {
}
