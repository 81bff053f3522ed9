/*
 * Shows a camera preview under a watermark of the user's e-mail and the current time, takes one
 * still, and uploads it with the page's upload key. onResume opens the camera and onPause releases
 * it, while the surface callbacks start and stop the preview. capture, cancel and upload all share
 * the photo field, which is null until a picture is taken and decides what each button does. After
 * an upload, the page's JSON and the server reply go to the web view activity as "uploadresult",
 * and success ends the activity with RESULT_OK.
 */
package com.miroto.eteam.ui.activity

import android.hardware.Camera
import android.os.Bundle
import android.util.Log
import android.view.SurfaceHolder
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.miroto.eteam.databinding.CameraBinding
import com.miroto.eteam.util.WebHelper
import java.io.ByteArrayInputStream
import java.text.SimpleDateFormat
import java.util.Date
import org.json.JSONObject
import tw.com.dalvelio.appstore.util.AppConfig

/** Takes one photo and uploads it with the page's upload key (jsonString), as an album pick is uploaded. */
@Suppress("DEPRECATION")
class CameraActivity : AppCompatActivity(), SurfaceHolder.Callback {
    val TAG = CameraActivity::class.java.simpleName
    lateinit var binding: CameraBinding
    var camera: Camera? = null
    /**
     * Holds the JPEG bytes of the taken picture. While it is null, capture may run and cancel
     * closes the screen.
     */
    var photo: ByteArray? = null
    var flash = false
    var chatId = ""
    /**
     * Defaults to "{}" so that JSONObject(jsonString) in upload has an object to parse when the
     * extra is missing.
     */
    var jsonString = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = CameraBinding.inflate(layoutInflater)
        setContentView(binding.root)
        chatId = intent.getStringExtra("chatId") ?: ""
        jsonString = intent.getStringExtra("jsonString") ?: "{}"
        Log.d(TAG, "chatId = $chatId")
        binding.watermarkText.text = (AppConfig.empTO?.email ?: "") + " " + SimpleDateFormat("yyyy/MM/dd HH:mm").format(Date())
        // Registers for surface events so the preview starts once the surface exists; onResume
        // covers the case where it already does.
        binding.svCamera.holder.addCallback(this)
        binding.btnCapturePort.setOnClickListener { capture() }
        binding.btnCaptureLand.setOnClickListener { capture() }
        binding.btnFlashPort.setOnClickListener { switchFlash() }
        binding.btnFlashLand.setOnClickListener { switchFlash() }
        binding.btnCancelPort.setOnClickListener { cancel() }
        binding.btnCancelLand.setOnClickListener { cancel() }
        binding.btnUpload.setOnClickListener { upload() }
        binding.btnUpload.visibility = View.GONE
        binding.cameraProgress.visibility = View.GONE
    }

    override fun onResume() {
        super.onResume()
        try {
            camera = Camera.open()
            // If the surface is already valid, surfaceCreated is called directly so the newly
            // opened camera gets its preview display.
            if (binding.svCamera.holder.surface?.isValid == true) surfaceCreated(binding.svCamera.holder)
        } catch (e: RuntimeException) {
            Log.d(TAG, "open camera error = " + e.message)
            finish()
        }
    }

    override fun onPause() {
        camera?.release()
        camera = null
        super.onPause()
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        camera?.setPreviewDisplay(holder)
        camera?.startPreview()
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {}

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        camera?.stopPreview()
    }

    fun capture() {
        // A second press while a picture is held does nothing until cancel clears it.
        if (photo != null) return
        // takePicture stops the preview, so the still stays on screen until cancel restarts it.
        camera?.takePicture(null, null) { data, _ ->
            photo = data
            binding.btnUpload.visibility = View.VISIBLE
        }
    }

    fun switchFlash() {
        val params = camera?.parameters ?: return
        // Without a camera, or when the device reports no flash modes, flash stays unchanged.
        if (params.supportedFlashModes == null) return
        flash = !flash
        params.flashMode = if (flash) Camera.Parameters.FLASH_MODE_ON else Camera.Parameters.FLASH_MODE_OFF
        camera?.parameters = params
    }

    fun cancel() {
        // With a picture held, cancel discards it and restarts the preview; with none, it closes
        // the screen.
        if (photo != null) {
            photo = null
            binding.btnUpload.visibility = View.GONE
            camera?.startPreview()
        } else {
            finish()
        }
    }

    fun upload() {
        val data = photo ?: return
        // Disabling the button blocks a second upload; the result callback enables it again.
        binding.btnUpload.isEnabled = false
        binding.cameraProgress.visibility = View.VISIBLE
        val params = HashMap<String, String>()
        // The page's object is sent as a one-item JSON array, e.g. {"a":1} becomes [{"a":1}].
        params["jsonString"] = "[$jsonString]"
        WebHelper.uploadAttach(AppConfig.serverHelper!!.uploadUrl, params, "IMG_" + System.currentTimeMillis() + ".jpg", ByteArrayInputStream(data),
            { _, percent, _, _, _ -> runOnUiThread { binding.cameraProgress.progress = (percent * 100).toInt() } }
        ) { isPositive, value, error ->
            val result = JSONObject()
            result.put("data", JSONObject(jsonString))
            // The server reply goes under "return", or an empty object when it is not JSON.
            // "error" is added only on failure, and "result" is the text "true" or "false".
            result.put("return", try { JSONObject(value) } catch (ex: Exception) { JSONObject() })
            if (!isPositive) result.put("error", error.toString())
            result.put("result", isPositive.toString())
            AppConfig.webViewActivity?.SendToWeb("uploadresult", result.toString())
            runOnUiThread {
                binding.cameraProgress.visibility = View.GONE
                binding.btnUpload.isEnabled = true
                // On failure the screen stays open with the photo so the user can retry.
                if (isPositive) {
                    setResult(RESULT_OK)
                    finish()
                }
            }
        }
    }
}
