package tw.com.dalvelio.appstore.ui.activity

/** Screens a view model asks its activity to open. */
enum class NavigateActivity {
    /**
     * LoginActivity's when covers every value, so a new value needs a branch there.
     */
    AUTHENTICATION,
    WEB
}
