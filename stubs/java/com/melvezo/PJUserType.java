// Plain stand-in for the Melvezo polls SDK (poll service, not rebuilt) for this project.
package com.melvezo;

public enum PJUserType {
    PJPayUser, PJNonPayUser
}
