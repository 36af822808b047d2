/*
 * Raw profile input from the user, not yet validated; gender is held as a name string.
 */
package com.zenvitec.buzzad.benefit.profile.domain.model

data class ProfileInformation(
    val birthYear: Int,
    val gender: String,
)
