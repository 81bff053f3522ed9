/*
 * Backs the login screen through data binding, handling input checks, network state, the login
 * call, and saving the session before navigating on. Either constructor wires listeners onto
 * observable fields that the init block has already created, since Kotlin runs property
 * initializers and init before a secondary constructor's body. attemptLogin validates input and
 * then, on a background thread, calls CoreBLL.login, builds the target URL, encrypts credentials,
 * registers a token, and hands a JSON snapshot to writeInfoAndLogin. That snapshot stays in
 * writingData so a storage permission result can replay the write. Network state feeds hasnetwork
 * through a callback that checkNetworkState registers and unregisters.
 */
package tw.com.dalvelio.appstore.viewModel

import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.net.ConnectivityManager
import android.net.Network
import android.net.Uri
import android.os.Build
import android.util.Log
import androidx.annotation.RequiresApi
import androidx.databinding.Observable
import androidx.databinding.ObservableField
import com.miroto.eteam.R
import com.miroto.eteam.util.SecurityHelper
import org.json.JSONObject
import tw.com.dalvelio.appstore.bll.CoreBLL
import tw.com.dalvelio.appstore.ui.activity.NavigateActivity
import tw.com.dalvelio.appstore.util.AppConfig
import tw.com.dalvelio.appstore.util.FileHelper
import tw.com.dalvelio.appstore.util.PERMISSION_REQUEST_CODE
import tw.com.dalvelio.appstore.viewModel.base.ViewModel

/**
 * All UI feedback goes through _toastMessage and _navigateTo with postValue, so background threads
 * can update them.
 */
class LoginActivityViewModel: ViewModel {

  constructor(resource: Resources):super(resource){
    this.resource = resource
    email.addOnPropertyChangedCallback(object : Observable.OnPropertyChangedCallback() {
      override fun onPropertyChanged(sender: Observable, propertyId: Int) {
        emailValidation(email.get())
      }
    })

    url.addOnPropertyChangedCallback(object : Observable.OnPropertyChangedCallback() {
      override fun onPropertyChanged(sender: Observable, propertyId: Int) {

      }
    })
  }

  @RequiresApi(Build.VERSION_CODES.N)
  constructor(resource: Resources, uiEmail: String): super(resource){
    this.resource = resource
    if (uiEmail.length != 0) {
      email.set(uiEmail)
      emailfocusable.set(false)
      privacy_checked.set(true)
      privacy_clickable.set(false)
    } else {
      emailfocusable.set(true)
      email.addOnPropertyChangedCallback(object : Observable.OnPropertyChangedCallback() {
        override fun onPropertyChanged(sender: Observable, propertyId: Int) {
          emailValidation(email.get())
        }
      })
    }

    url.addOnPropertyChangedCallback(object : Observable.OnPropertyChangedCallback() {
      override fun onPropertyChanged(sender: Observable, propertyId: Int) {

      }
    })
  }

  var TAG = "LoginActivityViewModel"
  var email: ObservableField<String> = ObservableField<String>()
  lateinit var emailfocusable: ObservableField<Boolean>
  lateinit var password: ObservableField<String>
  lateinit var emailError: ObservableField<String>
  lateinit var passwordError: ObservableField<String>
  lateinit var isBusy: ObservableField<Boolean>
  lateinit var progress: ObservableField<Int>
  var appVersion: String = AppConfig.AppVersion
  /**
   * Holds the last login JSON so requestPermissionResult can replay the write; empty means nothing
   * is pending.
   */
  var writingData: String = ""
  lateinit var url: ObservableField<String>
  lateinit var isAuthentication: ObservableField<Boolean>
  // true while there is no network connection
  lateinit var hasnetwork: ObservableField<Boolean>
  lateinit var privacy_checked: ObservableField<Boolean>
  lateinit var privacy_clickable: ObservableField<Boolean>
  var connectivityManager: ConnectivityManager? = null


  @RequiresApi(Build.VERSION_CODES.N)
  lateinit var networkcallback: ConnectivityManager.NetworkCallback


  init {
    emailfocusable = ObservableField<Boolean>(true)
    password = ObservableField<String>()
    emailError = ObservableField<String>()
    passwordError = ObservableField<String>()
    isBusy = ObservableField<Boolean>()
    progress = ObservableField<Int>()
    url = ObservableField<String>("")
    isAuthentication = ObservableField<Boolean>(false)
    hasnetwork = ObservableField<Boolean>(false)
    privacy_checked = ObservableField<Boolean>(false)
    privacy_clickable = ObservableField<Boolean>(true)
    networkcallback = object: ConnectivityManager.NetworkCallback() {
      override fun onAvailable(network: Network) {
        super.onAvailable(network)
        Log.d(TAG, "registerDefaultNetworkCallback onAvailable: $network")
        hasnetwork.set(false)
      }


      override fun onLost(network: Network) {
        super.onLost(network)
        Log.d(TAG, "registerDefaultNetworkCallback onLose : $network")
        hasnetwork.set(true)
      }

      override fun onUnavailable() {
        super.onUnavailable()
        Log.d(TAG, "registerDefaultNetworkCallback onUnavailable")
      }
    }

  }

  /**
   * Rules are checked in order: null fails with the invalid-email message, any "@" fails with its
   * own message, and non-empty passes and clears the error. An empty string returns false but
   * leaves emailError unchanged, so "abc" passes while "" keeps the previous error.
   */
  fun emailValidation(email: String?): Boolean{
    var valid = false
    if (email == null){
      this.emailError.set(resource!!.getString(R.string.error_invalid_email))
    } else{
      if(email.contains("@")){
        this.emailError.set(resource!!.getString(R.string.error_contain_at))
      } else{
        if(email.length > 0){
          this.emailError.set(null)
          valid = true
        }

      }
    }

    return valid
  }

  fun passwordValidation(password: String?): Boolean{
    var valid = false
    // Needs at least four characters: "abc" fails and "abcd" passes.
    if (password == null || password.length < 4){
      this.passwordError.set(resource!!.getString(R.string.error_invalid_password))
    } else{
      this.passwordError.set(null)
      valid = true
    }
    return valid
  }

  /**
   * Saves the JSON under key "login" in the "login" preferences; commit writes synchronously, so
   * the data is stored before navigation is posted. isAuthentication must be non-null or the !!
   * throws.
   */
  fun writeInfoAndLogin(data: String): Unit{
    val pref = AppConfig.myApp!!.getSharedPreferences(
      "login",
      Context.MODE_PRIVATE)
    val editor = pref.edit()
    editor.putString("login", data)
    editor.commit()

    if(isAuthentication.get()!!){
      Log.d("Login", "isAuthentication = " + isAuthentication.get())
      _navigateTo.postValue(NavigateActivity.AUTHENTICATION)
    }
    else{
      _navigateTo.postValue(NavigateActivity.WEB)
    }

  }

  override fun requestPermissionResult(
    requestCode: Int,
    permissions: Array<String>,
    grantResults: IntArray
  ) {
    super.requestPermissionResult(requestCode, permissions, grantResults)
    // Only the storage request code triggers the retry, and only when a login snapshot is pending.
    if (requestCode == PERMISSION_REQUEST_CODE.REQUEST_CODE_STORAGE.requestCode) {
      if (writingData.length != 0){
        writeInfoAndLogin(writingData)
      }
    }
  }

  fun attemptLogin(): Unit {

    // The comparison with false lets a null flag through, so only an explicit false blocks login.
    if (AppConfig.hasNetwork.get() == false) {
      _toastMessage.postValue(resource!!.getString(R.string.no_network))
      return
    }

    if(!privacy_checked.get()!!){
      _toastMessage.postValue(resource!!.getString(R.string.please_check_privacy_policy))
      return
    }


    Log.d(TAG, "CheckCPC = " + checkCPC())
    // Guards run in order: network, privacy consent, then checkCPC; the first failure posts its
    // toast and stops.
    if(!checkCPC()){
      _toastMessage.postValue(resource!!.getString(R.string.not_install_cpc))
      return
    }

    // With && short-circuiting, an invalid email skips passwordValidation, so passwordError keeps
    // its previous value.
    if(this.emailValidation(this.email.get()) && this.passwordValidation(this.password.get())) {
      object : Thread() {
        override fun run(): Unit {

          isBusy.set(true)
          CoreBLL.login(
            email.get()!!.trim(),
            password.get()!!
          ){res, emp, error ->
            isBusy.set(false)
            // A failed result and a successful result with no employee both count as login
            // failure.
            if(!res){
              _toastMessage.postValue(resource!!.getString(R.string.login_fail))
            } else{
              if (emp == null){
                _toastMessage.postValue(resource!!.getString(R.string.login_fail))
              } else{
                _toastMessage.postValue(resource!!.getString(R.string.login_success))

                AppConfig.empTO = emp
                // An empty url targets the bundled page; for emp.email "a" and empid "7" the query
                // becomes "?PLATFORM=android&EMAIL=a&USERID=7" after the file path.
                if ("" == url.get()!!){
                  AppConfig.url = "file://" + FileHelper.getLocation("www/index.html") + "?PLATFORM=android&EMAIL="+ emp.email +"&USERID=" + emp.empid
                } else{
                  AppConfig.url = url.get()!! + "?PLATFORM=android&EMAIL="+ emp.email +"&USERID=" + emp.empid
                }

                // encryption key built from the first and last two characters of the device uid
                val uidChars = AppConfig.uid!!.toCharArray()
                // The uid needs at least two characters or the indexing throws; the key is four
                // uid characters plus four fixed digits, eight in all.
                var key = ""+uidChars[0]+uidChars[1]+uidChars[uidChars.size-2]+uidChars[uidChars.size-1]+"5795"
                Log.d("Login", "uid = "+AppConfig.uid!!)
                val accountinfo = SecurityHelper().encrypteTeam("ID="+emp.email +"&PWD="+password.get()!!, key)

                val userInfo = JSONObject()
                userInfo.put("empid"     , emp.empid)
                userInfo.put("empname"   , emp.empname)
                userInfo.put("ext"       , emp.ext)
                userInfo.put("deptno"    , emp.deptno)
                userInfo.put("deptname"  , emp.deptname)
                userInfo.put("email"     , emp.email)
                userInfo.put("accountinfo"      , accountinfo)
                userInfo.put("url"      , AppConfig.url)
                userInfo.put("isAuthentication"        , isAuthentication.get()!!)
                userInfo.put("refreshToken" , emp.refreshToken)
                userInfo.put("apiToken", emp.apiToken)
                userInfo.put("uuid", AppConfig.uid)
                // Indented with four spaces; kept in writingData so a later permission result can
                // write it again.
                writingData = userInfo.toString(4)
                var USR_token = SecurityHelper().encryptPteamUSR("ID="+emp.email +"&PWD="+password.get()!!, key)
                var USR_userid = SecurityHelper().encryptPteamUSR("USERID_"+emp.empid, key)

                // The token is the encrypted credentials joined to the uid by "#####", sent under
                // the encrypted user id.
                CoreBLL.token(USR_userid!!, "USR", USR_token+"#####"+AppConfig.uid!!){ success, msg ->
                  if(!success) {
                    _toastMessage.postValue(resource!!.getString(R.string.login_fail))
                  }
                }
                // Runs whatever the token callback reports; a token failure only shows a toast.
                writeInfoAndLogin(writingData)
              }
            }

          }
        }
      }.start()

    }
  }

  fun click_privacy_link(){
    val privacylink = "https://portal.example/docs/privacy.html"
    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(privacylink))
    // Needed because the activity is started from the application context, which has no task of
    // its own.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

    AppConfig.myApp!!.startActivity(intent)
  }

  override fun startup() {

  }

  /**
   * Sets hasnetwork from the current active network, true meaning offline, and then adds or
   * removes networkcallback. Calls must pair: registering the same callback twice, or
   * unregistering one that is not registered, makes ConnectivityManager throw
   * IllegalArgumentException.
   */
  fun checkNetworkState(register: Boolean): Unit{

    if (connectivityManager == null){
      connectivityManager = AppConfig.myApp!!.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    }

    // A null activeNetworkInfo counts as offline.
    if (connectivityManager!!.activeNetworkInfo != null && (connectivityManager!!.activeNetworkInfo)?.isConnected!!){
      hasnetwork.set(false)
    } else{
      hasnetwork.set(true)
    }

    if (register){
      Log.d(TAG, "register checkNetworkState")
      connectivityManager!!.registerDefaultNetworkCallback(networkcallback)
    } else{
      Log.d(TAG, "unregister checkNetworkState")
      connectivityManager!!.unregisterNetworkCallback(networkcallback)
    }

  }

  /**
   * Returns true, so the guard in attemptLogin never blocks here.
   */
  open fun checkCPC():Boolean{
    return true
  }
}
