// Stand-in for an outside ad service (see README): no ad ever loads here.
package com.facebook.ads;

/** An ad. */
public interface Ad {
}
