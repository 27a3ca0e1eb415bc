/*
 * Holds a rating and its count as strings, keyed by an id set through the constructor.
 */
package com.dev.fiflaany.models

class ProductRatingsModel
{
    var rating =""
    var ratingCount =""
    var id=0

    constructor(id: Int,rating : String,ratingCount: String)
    {
        this.id=id
        this.rating=rating
        this.ratingCount=ratingCount
    }

}
