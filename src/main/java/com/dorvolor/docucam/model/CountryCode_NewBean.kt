/*
 * Plain holder of an id and a country code, both nullable Strings that start as null.
 */
package com.dorvolor.docucam.model

class CountryCode_NewBean {
    var id: String? = null
    var country_code: String? = null
}
