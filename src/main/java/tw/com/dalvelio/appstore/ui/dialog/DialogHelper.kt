/*
 * Shows modal AlertDialogs and reports the user's choice through a callback. The overloads that
 * take a resource id turn it into a Drawable with ContextCompat and pass it to the Drawable
 * overloads, which build the dialog. alert reuses the one-button confirm. The user can close a
 * confirm dialog only through its buttons, because back presses and outside taps are disabled,
 * while the list dialog can be cancelled.
 */
package tw.com.dalvelio.appstore.ui.dialog

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat

class DialogHelper {
    companion object {
        fun confirm(
            context: Context,
            icon : Int,
            title: String,
            message: String,
            yes: String,
            no: String,
            callback: (yn: Boolean, btn: String?) -> Unit
        ) {
            // The icon id is resolved against this context before the call is handed to the
            // Drawable overload with the same buttons.
            confirm(
                context,
                ContextCompat.getDrawable(context, icon),
                title, message,
                yes, no,
                callback)
        }

        fun confirm(
            context: Context,
            icon : Int,
            title: String,
            message: String,
            yes: String,
            callback: (yn: Boolean, btn: String?) -> Unit
        ) {
            confirm(
                context,
                ContextCompat.getDrawable(context, icon),
                title, message,
                yes,
                callback)
        }

        fun confirm(
            context: Context,
            icon: Drawable?,
            title: String,
            message: String,
            yes: String,
            no: String,
            callback: (yn: Boolean, btn: String?) -> Unit
        ) {
            // The callback's second argument is always null here, so only the Boolean tells yes
            // (true) from no (false).
            AlertDialog.Builder(context)
                .setIcon(icon)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(
                    yes
                ) { dialog, whichButton ->
                    callback.invoke(true, null)
                    // The callback runs before dismiss, while the dialog is still showing, so
                    // anything it opens appears before this dialog closes.
                    dialog.dismiss()
                }
                .setNegativeButton(
                    no
                ) { dialog, whichButton ->
                    callback.invoke(false, null)
                    dialog.dismiss()
                }
                .show()
        }
        fun confirm(
            context: Context,
            icon: Drawable?,
            title: String,
            message: String,
            yes: String,
            callback: (yn: Boolean, btn: String?) -> Unit
        ) {
            // There is no negative button and cancelling is disabled, so this callback only ever
            // receives true.
            AlertDialog.Builder(context)
                .setIcon(icon)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(
                    yes
                ) { dialog, whichButton ->
                    callback.invoke(true, null)
                    dialog.dismiss()
                }
                .show()
        }

        /**
         * One-button notice; the callback gets true when it is closed.
         */
        fun alert(
            context: Context,
            icon: Int,
            title: String,
            message: String,
            yes: String,
            callback: (yn: Boolean, btn: String?) -> Unit
        ) {
            confirm(context, icon, title, message, yes, callback)
        }

        fun list(
            context: Context,
            list: ArrayList<CharSequence>,
            callback: (yn: Boolean, btn: String?, result: String?) -> Unit
        ) {
            // A tap on an item reports its zero-based index as the btn string, so tapping the
            // third entry passes "2", and result is always null. The dialog is cancelable and has
            // no cancel listener, so backing out closes it without calling the callback.
            AlertDialog
                .Builder(context)
                .setItems(
                    list.toArray(arrayOfNulls(list.size))
                ) { dialog, which ->
                    // the chosen index is passed on as text
                    callback.invoke(true, "$which", null)
                }
                .setCancelable(true)
                .create()
                .show()
        }
    }
}
