package com.teltator.calories

/** Kinds of personalization preference. */
enum class Pref { Diet, Motive, Obstacle }
