/*
 * Drawer entry with an id, a name and an Int icon, and the empty constructor leaves 0 and empty
 * defaults.
 */
package com.dev.fiflaany.models

class DrawerMenuModel {
    var id = 0
    var drawerName = ""
    var drawerIcon = 0


    constructor(id: Int, drawerName: String, drawerIcon: Int) {
        this.id = id
        this.drawerName = drawerName
        this.drawerIcon = drawerIcon
    }

    constructor()
}
