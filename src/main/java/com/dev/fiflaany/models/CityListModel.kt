/*
 * City record whose toString returns only its name.
 */
package com.dev.fiflaany.models

class CityListModel(var name: String) {
    var state_id = 0
    var id = 0
    override fun toString(): String {
        return name
    }
}
