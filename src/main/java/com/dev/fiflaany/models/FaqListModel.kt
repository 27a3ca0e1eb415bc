/*
 * FAQ entry of a title and a description, each defaulting to empty.
 */
package com.dev.fiflaany.models

class FaqListModel(var title: String = "", var description: String = "") {

}
