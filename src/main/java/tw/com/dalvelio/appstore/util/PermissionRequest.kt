/*
 * Holds a list of permission names and a request code, which stays -1 unless assigned.
 */
package tw.com.dalvelio.appstore.util

class PermissionRequest {
    var permissionList: List<String> = mutableListOf()
    var requestCode: Int = -1
    constructor() {

    }
    constructor(permissionList: List<String>) {
        this.permissionList = permissionList
    }
}
