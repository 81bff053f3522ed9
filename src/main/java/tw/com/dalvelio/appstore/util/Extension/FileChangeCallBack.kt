package tw.com.dalvelio.appstore.util.Extension
