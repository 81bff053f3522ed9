/*
 * Groups Android runtime permission names into lists by the kind of data or device feature they
 * guard, so a caller can check or request a whole set at once.
 */
package tw.com.dalvelio.appstore.util

import android.Manifest

class PermissionGroup {
    /**
     * Each instance builds its own mutable lists, so editing one instance's list leaves other
     * instances unchanged.
     */
    val CALENDAR = mutableListOf(
        Manifest.permission.READ_CALENDAR,
        Manifest.permission.WRITE_CALENDAR
    )

    val CAMERA = mutableListOf(
        Manifest.permission.CAMERA
    )

    val CONTACT = mutableListOf(
        Manifest.permission.READ_CONTACTS,
        Manifest.permission.WRITE_CONTACTS,
        Manifest.permission.GET_ACCOUNTS
    )

    val LOCATION = mutableListOf(
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_COARSE_LOCATION
    )

    val MICROPHONE = mutableListOf(
        Manifest.permission.RECORD_AUDIO
    )

    /**
     * Covers call state, calling, call log and SIP, so requesting this list asks for all six
     * permissions together.
     */
    val PHONE = mutableListOf(
        Manifest.permission.READ_PHONE_STATE,
        Manifest.permission.CALL_PHONE,
        Manifest.permission.READ_CALL_LOG,
        Manifest.permission.WRITE_CALL_LOG,
        Manifest.permission.USE_SIP,
        Manifest.permission.PROCESS_OUTGOING_CALLS
    )

    val SENSOR = mutableListOf(
        Manifest.permission.BODY_SENSORS
    )

    val SMS = mutableListOf(
        Manifest.permission.SEND_SMS,
        Manifest.permission.RECEIVE_SMS,
        Manifest.permission.READ_SMS,
        Manifest.permission.RECEIVE_WAP_PUSH,
        Manifest.permission.RECEIVE_MMS
    )

    val STORAGE = mutableListOf(
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    )
}
