/*
 * Generic callback whose single method receives a result value and a Status.
 */
package com.google.firebase.auth.r.a;

import com.google.android.gms.common.api.Status;

interface w<ResultT> {
    void a(ResultT result, Status status);
}
