// Stand-in for Fabric's Kit: a tool that Fabric.with switches on.
package io.fabric.sdk.android;

public abstract class Kit {
}
