/*
 * Wishlist row callbacks for downloading images by type, opening a product, and toggling wishlist
 * membership by position.
 */
package com.dev.fiflaany.interfaces

import com.dev.fiflaany.models.HomePageProductListModel

interface WishListInterface {

    fun downloadImages(type: String, position: Int, model: HomePageProductListModel)
    fun onProductSelect(pos: Int, model: HomePageProductListModel)
    fun addRemoveWishList(pos: Int)
}
