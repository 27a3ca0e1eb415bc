/*
 * Mutable address record with non-null defaults of empty strings and zero IDs, except
 * mobile_c_code and the nested location objects.
 */
package com.dev.fiflaany.models

class AddressModel {

    var address = ""
    var address_name = ""
    var country_id = 0
    var affiliate_custom_field = ""
    var user_id = 0
    var zipcode = ""
    var landmark = ""
    var city_id = 0
    var mobile = ""
    var mobile_c_code: String? = null
    var created_at = ""
    var is_default = 0
    var type = ""
    var state_id = 0
    var deleted_at = ""
    var updated_at = ""
    var id = 0
    /**
     * The nested country, state and city stay null until filled, unlike the numeric id fields,
     * which default to 0.
     */
    var country: CountryListModel? = null
    var state: StateListModel? = null
    var city: CityListModel? = null

}
