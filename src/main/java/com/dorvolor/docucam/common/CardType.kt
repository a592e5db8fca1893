/*
 * Classifies a payment card number by its leading digits into a brand name, and maps a brand name
 * to a drawable for display. getType walks the prefix tables through hasAnyPrefix and returns one
 * of the brand strings. getCardImageByType compares case-insensitively against those same strings
 * and indexes CARD_TYPE_IMAGES, so the two functions share the name strings as their contract.
 */
package com.dorvolor.docucam.common

import android.text.TextUtils
import com.dorvolor.docucam.R

object CardType {


    private var AMERICAN_EXPRESS = "American Express"

    private var DINERS_CLUB = "Diners Club"
    private var DISCOVER = "Discover"
    private var JCB = "JCB"
    private var MASTERCARD = "MasterCard"
    private var UNKNOWN = "Unknown"
    private var VISA = "Visa"


    private val PREFIXES_AMERICAN_EXPRESS = arrayOf("34", "37")
    private val PREFIXES_DISCOVER = arrayOf("60", "62", "64", "65")
    private val PREFIXES_JCB = arrayOf("35")
    private val PREFIXES_DINERS_CLUB = arrayOf("300", "301", "302", "303", "304", "305", "309", "36", "38", "39")
    private val PREFIXES_VISA = arrayOf("4")
    private val PREFIXES_MASTERCARD = arrayOf("50", "51", "52", "53", "54", "55")

    /**
     * Positions are fixed: getCardImageByType reads indexes 0 to 6 directly, and index 6 is the
     * fallback for any unrecognised or empty name, so reordering or shortening this array changes
     * which logo each brand gets.
     */
    val CARD_TYPE_IMAGES = intArrayOf(R.drawable.logo_americanexpress,
            R.drawable.logo_discover, R.drawable.logo_jcbcards, R.drawable.logo_jcbcards,
            R.drawable.logo_visa, R.drawable.logo_mastercard,
            R.drawable.ic_card_no)

    fun getCardImageByType(type: String): Int {
        if (!TextUtils.isEmpty(type)) {

            if (type.equals(AMERICAN_EXPRESS, ignoreCase = true)) {
                return CARD_TYPE_IMAGES[0]
            } else if (type.equals(DISCOVER, ignoreCase = true)) {
                return CARD_TYPE_IMAGES[1]
            } else if (type.equals(JCB, ignoreCase = true)) {
                return CARD_TYPE_IMAGES[2]
            } else if (type.equals(DINERS_CLUB, ignoreCase = true)) {
                return CARD_TYPE_IMAGES[3]
            } else if (type.equals(VISA, ignoreCase = true)) {
                return CARD_TYPE_IMAGES[4]
            } else if (type.equals(MASTERCARD, ignoreCase = true)) {
                return CARD_TYPE_IMAGES[5]
            }

            return CARD_TYPE_IMAGES[6]

        }
        return CARD_TYPE_IMAGES[6]
    }

    /**
     * Tests the prefix groups in sequence and keeps the first hit. The listed prefixes don't
     * overlap, so "3714..." matches only American Express and "5105..." only MasterCard. Null,
     * empty or unmatched input such as "2221..." yields "Unknown", so despite the nullable return
     * type the result is never null.
     */
    fun getType(number: String?): String? {

        var type: String? = null
        if (!TextUtils.isEmpty(number)) {
            if (hasAnyPrefix(number, *PREFIXES_AMERICAN_EXPRESS)) {
                type = AMERICAN_EXPRESS
            } else if (hasAnyPrefix(number, *PREFIXES_DISCOVER)) {
                type = DISCOVER
            } else if (hasAnyPrefix(number, *PREFIXES_JCB)) {
                type = JCB
            } else if (hasAnyPrefix(number, *PREFIXES_DINERS_CLUB)) {
                type = DINERS_CLUB
            } else if (hasAnyPrefix(number, *PREFIXES_VISA)) {
                type = VISA
            } else if (hasAnyPrefix(number, *PREFIXES_MASTERCARD)) {
                type = MASTERCARD
            }

            if (type != null)
                return type
        }

        type = UNKNOWN
        return type
    }


    /**
     * Returns true as soon as one prefix matches. It returns false for a null number or when no
     * prefixes are passed, and a prefix longer than the number simply fails startsWith.
     */
    fun hasAnyPrefix(number: String?, vararg prefixes: String): Boolean {
        if (number == null)
            return false

        var res = false

        for (prefix in prefixes) {
            if (number.startsWith(prefix)) {
                res = true
                break
            }
        }
        return res
    }


}
