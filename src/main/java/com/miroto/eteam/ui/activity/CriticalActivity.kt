/*
 * Shows a full-screen alert with a title and body taken from the launching intent. Its background
 * flashes between yellow and red once a second while it waits for the user to drag a seek bar to
 * its end. Reaching the end broadcasts a CONFIRM action carrying the intent's uniqueCount within
 * this app, stops the flashing and closes the screen. The handler and runnable fields are shared
 * by the flashing loop, the seek bar listener and onDestroy, and the last two both remove the
 * posted callback.
 */
package com.miroto.eteam.ui.activity

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.widget.SeekBar
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import com.miroto.eteam.databinding.ActivityCriticalBinding

class CriticalActivity : AppCompatActivity() {

    private lateinit var binding: ActivityCriticalBinding
    private lateinit var view:ConstraintLayout

    val TAG = "CriticalActivity"

    var title:String? = null
    var body:String? = null
    /**
     * Stays null unless the extra is present, and the alert is only set up when it is set.
     */
    var uniqueCount: Int? = null

    /**
     * Bound to the looper of the thread that constructs the activity, which is where the flashing
     * runnable is re-posted.
     */
    var handler = Handler()
    var runnable: Runnable? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


        binding = ActivityCriticalBinding.inflate(layoutInflater)
        view = binding.root
        setContentView(view)

        try {
            if (intent.extras != null) {
                if (intent.extras!!.containsKey("title")) {
                    title = intent.extras!!.getString("title")
                }
                if (intent.extras!!.containsKey("body")) {
                    body = intent.extras!!.getString("body")
                }
                if (intent.extras!!.containsKey("uniqueCount")) {
                    uniqueCount = intent.extras!!.getInt("uniqueCount")

                }

                // All three extras are required. If any is missing, or the title or body is blank,
                // the screen keeps its layout defaults, the seek bar gets no listener and nothing
                // flashes.
                if (!title.isNullOrBlank() && !body.isNullOrBlank() && uniqueCount != null) {
                    binding.criticalTitle.setText(title)
                    binding.criticalBody.setText(body)

                    // With max 100, confirmation fires only when progress reaches exactly 100,
                    // that is, when the thumb is dragged fully to the right.
                    binding.criticalSeekbar.max = 100
                    binding.criticalSeekbar.setOnSeekBarChangeListener(object: SeekBar.OnSeekBarChangeListener{
                        override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                            if (progress == binding.criticalSeekbar.max) {
                                Log.d(TAG, "SeekBar trigger Confirm")
                                var intent = Intent("ACTION_CRITICAL_RECEIVER")
                                intent.putExtra("uniqueCount",uniqueCount!!)
                                intent.putExtra("action", "CONFIRM")
                                // setPackage limits delivery of the broadcast to receivers in this
                                // app's own package.
                                intent.setPackage(packageName)
                                sendBroadcast(intent)

                                // The pending flash is removed before finish, so it stops posting
                                // at once instead of waiting for onDestroy.
                                if (runnable != null) {
                                    handler.removeCallbacks(runnable!!)
                                }
                                finish()
                            }
                        }

                        override fun onStartTrackingTouch(seekBar: SeekBar?) {
                            // Shown as a long toast each time the bar is touched, prompting the
                            // user to drag it all the way.
                            Toast.makeText(this@CriticalActivity,"請向右滑到底",Toast.LENGTH_LONG).show()
                        }

                        override fun onStopTrackingTouch(seekBar: SeekBar?) {}
                    })
                    // Captured by the runnable and flipped on each run, so the first run paints
                    // yellow and later runs alternate red, yellow, red.
                    var change = false
                    // Guards against starting a second flashing loop on the same activity
                    // instance.
                    if (runnable == null) {
                        runnable = object: Runnable {
                            override fun run() {
                                runOnUiThread{
                                    Log.d(TAG, "runnable shot")
                                    if (change) {
                                        binding.criticalConstraintLayout.setBackgroundColor(Color.RED)
                                    } else {
                                        binding.criticalConstraintLayout.setBackgroundColor(Color.YELLOW)
                                    }
                                    change = !change
                                }
                                // Re-posts itself after 1000 ms, so once started the loop runs
                                // until its callback is removed.
                                handler.postDelayed(this,1000)
                            }
                        }
                        // The first run happens synchronously inside onCreate, and later runs come
                        // from the handler.
                        runnable!!.run()
                    }
                }
            }
        } catch (e: Exception) {
            // Any failure while reading extras or setting up the views is only logged, and the
            // activity stays open.
            Log.d(TAG,"GetExtras error = ${e.message}")
        }


    }
    override fun onBackPressed() {
        super.onBackPressed()
    }

    // Leaving the alert another way (back, or the system closing it) also ends the flashing loop.
    override fun onDestroy() {
        if (runnable != null) {
            handler.removeCallbacks(runnable!!)
        }
        super.onDestroy()
    }
}
