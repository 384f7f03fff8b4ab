/*
 * Keeps a string, rejected by Preconditions if empty, and each a() call wraps it in a new u.
 */
package com.google.firebase.auth.r.a;

import com.google.android.gms.common.internal.Preconditions;

public final class v {
    private String value;

    public v(String str) {
        Preconditions.checkNotEmpty(str);
        this.value = str;
    }

    public final u a() {
        return new u(this.value);
    }
}
