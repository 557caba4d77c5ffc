/*
 * Roboguice module whose configure() adds no bindings.
 */
package com.dratezo;

import roboguice.config.AbstractAndroidModule;

public class MyModule extends AbstractAndroidModule {
    @Override
    protected void configure() {
    }
}
