/*
 * A Guice-injected holder that resolves the Context from its provider once, at construction, and
 * keeps it.
 */
package com.obdevik.aplicacion;

import android.content.Context;

import com.google.inject.Inject;
import com.google.inject.Provider;

public class MyComponent {
	
	Context context;
	
    @Inject
    MyComponent(Provider<Context> context) {
      this.context = context.get();
    }
}
