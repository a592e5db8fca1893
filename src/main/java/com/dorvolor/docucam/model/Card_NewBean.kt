/*
 * Mutable holder of card and billing-address fields with no behaviour of its own; every field is a
 * nullable String starting at null, except the selection flag.
 */
package com.dorvolor.docucam.model

class Card_NewBean {
    var address_city: String? = null
    var address_country: String? = null
    var address_line1: String? = null
    var address_line2: String? = null
    var address_postal_code: String? = null
    var address_state: String? = null
    var card_address_line1_check: String? = null
    var card_address_postal_code_check: String? = null
    var card_brand: String? = null
    var card_country: String? = null
    var card_exp_month: String? = null
    var card_exp_year: String? = null
    var card_funding: String? = null
    var card_last4: String? = null
    var card_number: String? = null
    var created: String? = null
    var customer_id: String? = null
    var email: String? = null
    var exp_month: String? = null
    var exp_year: String? = null
    /**
     * has_more and livemode are stored as Strings rather than Booleans, so readers must parse them
     * and handle null.
     */
    var has_more: String? = null
    var id: String? = null
    var livemode: String? = null
    var name: String? = null
    /**
     * object is a Kotlin keyword, so this property name must keep its backticks.
     */
    var `object`: String? = null
    var phone: String? = null
    var type: String? = null
    var wallet: String? = null
    /**
     * Nullable Boolean that starts as false; a reader must also handle null if it is ever
     * assigned.
     */
    var isRadioSelected: Boolean? = false


}
