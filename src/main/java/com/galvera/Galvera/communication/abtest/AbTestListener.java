/*
 * Told once the A/B tests have been loaded.
 */
package com.galvera.Galvera.communication.abtest;

public interface AbTestListener {
    void onTestsLoaded();
}
