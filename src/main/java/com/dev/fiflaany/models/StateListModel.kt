/*
 * Holds a state name with ids, and toString returns the name wherever the object becomes text.
 */
package com.dev.fiflaany.models

class StateListModel {

    var name=""
    var id:Int=0
    var country_id:Int=0

    constructor(name:String) {
        this.name=name
    }


    override fun toString(): String {
        return name
    }
}
