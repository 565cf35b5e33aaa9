// A stand-in for Fabric's kit type, written for this project: the base of what Fabric.with takes.
package io.fabric.sdk.android;

public abstract class Kit {
}
