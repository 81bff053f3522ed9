/*
 * Holds one image's URI, name and checked flag; the three-argument constructor fills all fields,
 * the others leave defaults.
 */
package com.miroto.eteam.util.to

import android.net.Uri

import org.json.JSONObject

class ImageTO {
    var imageUri: Uri? = null
    var imageName: String? = null
    var checked: Boolean = false

    constructor(uri: Uri, name: String, check: Boolean) {
        imageUri = uri
        imageName = name
        checked = check
    }
    constructor(jsonObject: JSONObject) {

    }
    constructor()
}
