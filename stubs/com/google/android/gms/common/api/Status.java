// Stand-in for a Google Play services internal (not served by a reachable registry) that the
// telemetry branch of adb.pairing.ResolveCompletionListener compiles against; members used only.
package com.google.android.gms.common.api;

import errors.ErrorResult;

/** A Play services result status: a is the status code, d the connection result. */
public final class Status {
    public int a;
    public ErrorResult d;
}
