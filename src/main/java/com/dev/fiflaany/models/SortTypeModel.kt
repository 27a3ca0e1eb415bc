/*
 * Holds one sort option, its id, and whether it is chosen; all three are set through the
 * constructor.
 */
package com.dev.fiflaany.models

class SortTypeModel{

    var sortType = ""
    var id = 0
    var isSelected = false

    constructor(id: Int, sortType: String, isSelected: Boolean)
    {
        this.id = id
        this.sortType = sortType
        this.isSelected = isSelected
    }

}
