/*
 * Checks CardType's two lookups. getType names a brand from a card number's leading digits, and
 * getCardImageByType maps a brand name, in any letter case, to its logo drawable. Chaining the two
 * in the second test keeps their brand names in step.
 */
package com.dorvolor.docucam

import com.dorvolor.docucam.common.CardType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class CardTypeTest : AppTest() {

    @Test
    fun brandByNumberPrefix() {
        // Partial numbers count too: a lone "4" is Visa. Null, the empty string, "30", the
        // 13-digit 306 number and numbers starting 56, 2223, 61 or 7 are all Unknown.
        val cases = mapOf("American Express" to listOf("340000000000009", "378282246310005"),
            "Discover" to listOf("6011111111111117", "6200000000000005", "6400000000000000", "6500000000000002"),
            "JCB" to listOf("3530111333300000"), "Visa" to listOf("4242424242424242", "4"),
            "Diners Club" to listOf("30000000000004", "30569309025904", "30900000000000", "36227206271667", "38520000023237", "39000000000000"),
            "MasterCard" to listOf("5000000000000000", "5555555555554444"),
            "Unknown" to listOf(null, "", "30", "3060000000000", "7", "5600000000000000", "2223003122003222", "6100000000000000", "1234"))
        for ((brand, numbers) in cases) for (n in numbers) assertEquals("$n", brand, CardType.getType(n))
    }

    @Test
    fun logoByBrandNameIgnoringCase() {
        val logos = mapOf("Visa" to R.drawable.logo_visa, "VISA" to R.drawable.logo_visa, "mastercard" to R.drawable.logo_mastercard,
            "American Express" to R.drawable.logo_americanexpress, "discover" to R.drawable.logo_discover, "JCB" to R.drawable.logo_jcbcards,
            "Unknown" to R.drawable.ic_card_no, "" to R.drawable.ic_card_no, "UnionPay" to R.drawable.ic_card_no)
        // Lower- and upper-case spellings must match the same logo. Unknown, empty and unlisted
        // brands fall back to ic_card_no.
        for ((brand, logo) in logos) assertEquals(brand, logo, CardType.getCardImageByType(brand))
        // every brand getType names has a logo (the two must stay in step)
        for (n in listOf("4", "51", "34", "60", "35", "36")) assertTrue(n, CardType.getCardImageByType(CardType.getType(n)!!) != R.drawable.ic_card_no)
    }
}
