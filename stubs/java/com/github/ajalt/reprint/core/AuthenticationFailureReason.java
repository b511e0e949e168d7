// Stand-in for the fingerprint library's failure reasons (no registry serves it).
package com.github.ajalt.reprint.core;

public enum AuthenticationFailureReason {
    NO_HARDWARE,
    NO_FINGERPRINTS_REGISTERED,
    AUTHENTICATION_FAILED,
    UNKNOWN
}
