package com.teltator.calories

/** A legal text: its title, and its sections as heading to paragraph. */
data class LegalDoc(val title: String, val sections: List<Pair<String, String>>)
