package com.teltator.calories

/** Offline gift codes: a short checksummed token that grants a fixed period.
 *
 * Layout, base32, no padding: tag(3) · tier(1) · serial(3) · check(2), 9 characters.
 */
object Gift {
    // Crockford base32: no I, L, O, U.
    private const val Alphabet = "0123456789ABCDEFGHJKMNPQRSTVWXYZ"

    // Tiers in days, indexed by the code's tier character.
    val Periods = intArrayOf(30, 60, 90, 180, 365, 0)

    /** A parsed code, returned by [parse]. */
    data class Code(val partner: String, val days: Int, val serial: Int, val text: String)

    private const val Salt = "GIFT_SALT_PLACEHOLDER"

    /** Forgive casing, spacing, and the look-alikes people actually mistype. */
    fun normalize(raw: String): String =
        raw.uppercase().map { c ->
            when (c) {
                'I', 'L' -> '1'
                'O' -> '0'
                'U' -> 'V'
                else -> c
            }
        }.filter { it in Alphabet }.joinToString("")

    /** The printable form: XXX-XXXX-XX. Any other length is returned unchanged. */
    fun format(bare: String): String = if (bare.length == 9)
        "${bare.take(3)}-${bare.substring(3, 7)}-${bare.substring(7)}" else bare

    /** Verify and decode, or null. */
    fun parse(raw: String): Code? {
        val code = normalize(raw)
        if (code.length != 9) return null
        val check = code.substring(7)
        if (check != checksum(code.take(7))) return null
        val tier = Alphabet.indexOf(code[3])
        if (tier !in Periods.indices) return null
        val serial = code.substring(4, 7).fold(0) { acc, c -> acc * 32 + Alphabet.indexOf(c) }
        return Code(code.take(3), Periods[tier], serial, format(code))
    }

    /** Mint a code. */
    fun make(partner: String, periodIndex: Int, serial: Int): String {
        val tag = normalize(partner).padEnd(3, 'X').take(3)
        val sb = StringBuilder(tag)
        sb.append(Alphabet[periodIndex.coerceIn(Periods.indices)])
        var n = serial.coerceIn(0, 32767)
        val digits = CharArray(3)
        for (i in 2 downTo 0) {
            digits[i] = Alphabet[n % 32]
            n /= 32
        }
        sb.append(digits)
        val head = sb.toString()
        return format(sb.append(checksum(head)).toString())
    }

    /** Two base32 characters taken from an FNV-1a hash of the salted head. */
    private fun checksum(head: String): String {
        val mix = "$Salt$head".fold(2166136261L) { h, c -> (h xor c.code.toLong()) * 16777619L }
            .toInt().let { it ushr 8 }
        return "${Alphabet[(mix % 1024) / 32]}${Alphabet[mix % 32]}"
    }

}

/** Active while a gift code is set and [giftUntil] is 0 (no expiry) or still after [now]. */
fun Profile.giftActive(now: Long = System.currentTimeMillis()): Boolean =
    giftCode.isNotBlank() && (giftUntil == 0L || giftUntil > now)
