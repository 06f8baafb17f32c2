// Stand-in for an outside ad service (see README): no ad ever loads here.
package com.facebook.ads;

/** Listener of an ad: a(ad, error) when it fails, a(ad) when it has loaded, b(ad) when it closes. */
public interface c {
    void a(a_2 ad, b_2 error);

    void a(a_2 ad);

    void b(a_2 ad);
}
