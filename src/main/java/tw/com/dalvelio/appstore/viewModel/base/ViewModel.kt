/*
 * Base view model that holds a Resources object and publishes navigation, toast and
 * permission-request events as nullable LiveData. Subclasses post through the internal mutable
 * fields, implement startup, and may override the permission-result hook.
 */
package tw.com.dalvelio.appstore.viewModel.base

import android.content.res.Resources

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import tw.com.dalvelio.appstore.ui.activity.NavigateActivity
import tw.com.dalvelio.appstore.util.PermissionRequest

abstract class ViewModel(var resource: Resources) : androidx.lifecycle.ViewModel()
{
    internal val _navigateTo = MutableLiveData<NavigateActivity?>()
    internal val _toastMessage = MutableLiveData<String?>()
    /**
     * Because this is a var, reassigning it makes the getter below return the new instance, and
     * observers of the old one stop receiving values.
     */
    internal var _requestPermisssionList = MutableLiveData<PermissionRequest?>()
    val navigateTo : LiveData<NavigateActivity?>
        get() = _navigateTo
    val toastMessage : LiveData<String?>
        get() = _toastMessage
    val requstPermisssionList : LiveData<PermissionRequest?>
        get() = _requestPermisssionList


    abstract fun startup()

    // Does nothing by default; subclasses override to handle permission results.
    internal open fun requestPermissionResult(requestCode: Int,
                                         permissions : Array<String>,
                                         grantResults : IntArray) {}
}
