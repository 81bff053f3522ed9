package tw.com.dalvelio.appstore.util
