/*
 * Declares an empty package-private final class with no members.
 */
package com.google.firebase.auth.r.a;

final class y {
}
