/*
 * Maps permission groups to fixed request codes 7001 to 7009 and turns a code from a permission
 * result back into its constant.
 */
package tw.com.dalvelio.appstore.util

enum class PERMISSION_REQUEST_CODE(val requestCode:Int) {
    REQUEST_CODE_CALENDAR(7001),
    REQUEST_CODE_CAMERA(7002),
    REQUEST_CODE_CONTACT(7003),
    REQUEST_CODE_LOCATION(7004),
    REQUEST_CODE_MICROPHONE(7005),
    REQUEST_CODE_PHONE(7006),
    REQUEST_CODE_SENSOR(7007),
    REQUEST_CODE_SMS(7008),
    REQUEST_CODE_STORAGE(7009),
    REQUEST_CODE_OUT_OF_BOUND(-1),
    ;

    companion object {
        /**
         * Any code outside 7001 to 7009, such as the fallback 101 in FileHelper, maps to
         * REQUEST_CODE_OUT_OF_BOUND, whose own code is -1.
         */
        fun parseInt(requestCode: Int) = when (requestCode) {
            7001 -> REQUEST_CODE_CALENDAR
            7002 -> REQUEST_CODE_CAMERA
            7003 -> REQUEST_CODE_CONTACT
            7004 -> REQUEST_CODE_LOCATION
            7005 -> REQUEST_CODE_MICROPHONE
            7006 -> REQUEST_CODE_PHONE
            7007 -> REQUEST_CODE_SENSOR
            7008 -> REQUEST_CODE_SMS
            7009 -> REQUEST_CODE_STORAGE
            else -> REQUEST_CODE_OUT_OF_BOUND
        }
    }

}
