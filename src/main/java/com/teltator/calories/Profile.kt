/*
 * Holds a user's profile as one immutable value whose every field has a default, so Profile()
 * alone gives a complete starting profile.
 */
package com.teltator.calories

/**
 * Compares by value, and updates go through copy(...), which returns a new profile and leaves this
 * one unchanged.
 */
data class Profile(
    val name: String = "",
    val sex: Int = 0,
    val birthYear: Int = 1995,
    val birthMonth: Int = 6,
    val heightCm: Int = 170,
    val weightKg: Double = 70.0,
    val desiredKg: Double = 65.0,
    val activity: Int = 1,
    val target: Int = 0,
    val paceKgWeek: Double = 0.5,
    val onboarded: Boolean = false,
    val lang: String = "",
    val diet: Int = 0,
    val motive: Int = -1,
    val obstacle: Int = -1,
    val rollover: Boolean = true,
    val appearance: Int = 0,
    val giftCode: String = "",
    val giftPartner: String = "",
    val giftUntil: Long = 0L,
    val reminders: List<Int> = emptyList(),
)
