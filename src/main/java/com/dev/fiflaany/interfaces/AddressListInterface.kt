/*
 * Callbacks for selecting, removing or editing an address row, each given its position and model.
 */
package com.dev.fiflaany.interfaces

import com.dev.fiflaany.models.AddressModel

interface AddressListInterface {
    fun onSelectAddress(position: Int, model: AddressModel)
    fun removeAddress(position:Int,model:AddressModel)
    fun editAddress(position: Int,model: AddressModel)
}
