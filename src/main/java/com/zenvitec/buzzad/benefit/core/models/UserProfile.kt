/*
 * Only the enum's two constant names exist here; the outer class has no fields or methods.
 */
package com.zenvitec.buzzad.benefit.core.models

/**
 * The SDK's user profile. Only its gender values are here: the profile validation checks the names
 * it is given against them.
 */
class UserProfile {
    enum class Gender {
        MALE,
        FEMALE
    }
}
