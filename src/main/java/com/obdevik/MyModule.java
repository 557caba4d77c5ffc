/*
 * A Roboguice module that adds no bindings, since configure is empty.
 */
package com.obdevik;

import roboguice.config.AbstractAndroidModule;

public class MyModule extends AbstractAndroidModule {

	@Override
	protected void configure() {
	}
}
