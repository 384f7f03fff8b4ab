/*
 * Callback whose one method receives a Status and a value of type n.
 */
package com.google.firebase.auth.r.a;

import com.google.android.gms.common.api.Status;

interface z {
    void a(Status status, com.google.firebase.auth.n value);
}
