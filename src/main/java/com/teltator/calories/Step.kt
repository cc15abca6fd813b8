/*
 * Enumerates the steps, whose declaration order fixes each ordinal and entries order.
 */
package com.teltator.calories

internal enum class Step { Lang, Sex, Workouts, Chart, Body, Birth, Goal, Desired, Compare, Realistic, Diet, Motive, Obstacle, Pace, Rollover, Gift, Thanks, Commit, AllDone, Setup, Plan }
