// Stand-in for the Facebook Audience Network SDK: only the members this app calls.
package com.facebook.ads;

/**
 * An ad of the network, as the listener callbacks hand it back.
 */
public interface Ad {
}
