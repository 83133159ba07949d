package com.taltevel.ads.track.business;

/**
 * Marks the classes whose objects are written out as JSON.
 */
public interface JSONConstants {
}
