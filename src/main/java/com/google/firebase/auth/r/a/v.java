package com.google.firebase.auth.r.a;

public final class v {
    private String a;

    /**
     * The string is stored as given, and each call to a() builds a new u from it.
     */
    public v(String str) {
        com.google.android.gms.common.internal.Preconditions.checkNotEmpty(str);
        this.a = str;
    }

    public final u a() {
        return new u(this.a);
    }
}
