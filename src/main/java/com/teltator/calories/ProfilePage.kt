package com.teltator.calories

/** Sections of the profile page. */
enum class ProfilePage { Personal, Prefs, Nutrition, WeightGoal, History, Reminders, Rings, Terms, Privacy }
