// Stand-in for Fabric's Kit (not served by any registry here): a module handed to Fabric.with.
package io.fabric.sdk.android;

public abstract class Kit {
}
