package com.miroto.eteam

import org.junit.runners.model.FrameworkMethod
import org.robolectric.RobolectricTestRunner
import org.robolectric.internal.AndroidSandbox
import org.robolectric.internal.bytecode.Sandbox
import java.lang.reflect.Method

/**
 * Robolectric, creating the manifest's content providers before Application.onCreate as Android does
 * (FirebaseInitProvider sets up the default FirebaseApp that MyApplication asks for).
 */
class AppTestRunner(testClass: Class<*>) : RobolectricTestRunner(testClass) {
    override fun beforeTest(sandbox: Sandbox, method: FrameworkMethod, bridgedMethod: Method) {
        val environment = (sandbox as AndroidSandbox).testEnvironment
        // This is set before super.beforeTest, so the providers are installed when the application
        // is created.
        environment.javaClass.getMethod("setInstallContentProviders", Boolean::class.javaPrimitiveType).invoke(environment, true)
        super.beforeTest(sandbox, method, bridgedMethod)
    }

    /** The app's network callbacks still under way land on this test's main looper, not on the next test's. */
    override fun afterTest(method: FrameworkMethod, bridgedMethod: Method) {
        // The 500 ms wait lets late callbacks land before this test's looper is torn down.
        Thread.sleep(500)
        super.afterTest(method, bridgedMethod)
    }
}
