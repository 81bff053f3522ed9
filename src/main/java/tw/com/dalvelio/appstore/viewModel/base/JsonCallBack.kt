/*
 * Declares two callbacks through which a caller receives either a text result or a failure.
 */
package tw.com.dalvelio.appstore.viewModel.base

interface JsonCallBack {
    fun onSuccess(result:String)
    fun onFailure(throwable: Throwable)
}
