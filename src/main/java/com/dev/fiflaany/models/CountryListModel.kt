/*
 * Country record whose toString returns the name alone, leaving out id and codes.
 */
package com.dev.fiflaany.models

class CountryListModel(var name: String) {
    var id = 0
    var short_name = ""
    var country_code = ""
    override fun toString(): String {
        return name
    }

}
