// Stand-in for Fabric, which no registry serves: the kind of thing Fabric.with() is started with.
package io.fabric.sdk.android;

public abstract class Kit {
}
