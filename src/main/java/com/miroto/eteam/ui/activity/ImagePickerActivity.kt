/*
 * Shows the device's images in a three-column grid, lets the user pick from them, and returns the
 * picks to the caller through the shared AppConfig.selected_images list plus an activity result.
 * getCameraImages feeds the grid adapter. When the adapter callback reports a change, the image is
 * appended to the shared list and shown full screen by ShowPhoto. The confirm button instead
 * copies the adapter's own selection into the list. The preview closes by back, a downward swipe
 * or its button; the first two clear the shared list, while the button keeps it and returns
 * RESULT_OK.
 */
package com.miroto.eteam.ui.activity

import android.app.Activity
import android.content.ContentUris
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.miroto.eteam.R
import com.miroto.eteam.databinding.ActivityImagePickerBinding
import com.miroto.eteam.ui.adapter.GridImageAdapter
import com.miroto.eteam.util.ImageHelper
import com.miroto.eteam.util.to.ImageTO

import tw.com.dalvelio.appstore.util.AppConfig

class ImagePickerActivity : AppCompatActivity() {

    val TAG:String = "ImagePickerActivity"
    private lateinit var binding : ActivityImagePickerBinding
    private lateinit var view : ConstraintLayout

    /**
     * Back is handled in two stages: an open preview is closed first, and only a second press
     * cancels the picker.
     */
    override fun onBackPressed() {

        if( binding.uiPhoto.visibility == View.VISIBLE ) {
            binding.uiPhotoImgeview.setImageDrawable( null )
            binding.uiPhoto.visibility = View.GONE

            // Clearing here discards every entry collected so far, not just the previewed image.
            AppConfig.selected_images.clear()
        } else {
            setResult(Activity.RESULT_CANCELED)
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityImagePickerBinding.inflate(layoutInflater)
        view = binding.root
        setContentView( view )


        // FLAG_SECURE blocks screenshots and keeps the picker's contents off non-secure displays.
        getWindow().addFlags( WindowManager.LayoutParams.FLAG_SECURE)


        var isSinglePicker = false
        // isSinglePicker becomes true only when the extra is present and true; null extras or a
        // missing key leave it false.
        if( intent.extras != null ) {
            if( intent.extras!!.getBoolean( "isSinglePicker" )) {
                isSinglePicker = intent.extras!!.getBoolean( "isSinglePicker" )
            }

        }

        if( isSinglePicker ) {
            // With confirm hidden, single-picker mode can only return RESULT_OK through the
            // preview's button.
            binding.gridConfirm.visibility = View.GONE
        }

        // The callback receives a change flag, a URI string and a name; nothing happens unless the
        // flag is true.
        val adapter = GridImageAdapter(this, getCameraImages(this), isSinglePicker) { isChange, file_url, file_name  ->

            if( isChange ) {


                val imageTO = ImageTO()
                imageTO.imageUri = Uri.parse( file_url )
                // The name is random, not the file's own name: Math.random() of 0.42 gives
                // "IMG_42000". Nothing checks whether a name is already in the list.
                imageTO.imageName = "IMG_" + (Math.random() * 100000).toInt()
                AppConfig.selected_images.add(imageTO)


                showURI( AppConfig.selected_images )
                ShowPhoto(  imageTO.imageUri!! )

            }
        }

        val grid: RecyclerView = findViewById(R.id.picker_grid)
        grid.setHasFixedSize(true)
        // The grid has three columns; each cell is filled by GridImageAdapter from the MediaStore
        // list.
        val layoutManager = GridLayoutManager(this, 3)
        grid.setLayoutManager(layoutManager)
        grid.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS)
        grid.setAdapter(adapter)

        binding.gridConfirm.setOnClickListener {

            // If the adapter has nothing selected, the shared list keeps what the callback already
            // added, which may be empty.
            if (adapter.GetSelectedImageList().isNotEmpty()) {
                AppConfig.selected_images = adapter.GetSelectedImageList()
            }

            showURI( AppConfig.selected_images )
            setResult(Activity.RESULT_OK);
            finish()

        }

    }

    /**
     * Decodes on a worker thread at factor 2, while a second worker polls for the result for up to
     * three one-second waits and hands the preview to the UI thread, which never waits.
     */
    fun ShowPhoto( uri: Uri ) {

            // 將圖片透過thread產生Bitmap
            var compressed_image: Bitmap? = null

        @Suppress("DEPRECATION")
        object : Thread() {
            override fun run() {
                val imageHelper = ImageHelper()
                // The result lands in the captured compressed_image variable, which the polling
                // thread below reads.
                compressed_image = imageHelper.CompressImage( this@ImagePickerActivity, uri, 2 )
            }
        }.start()

            Thread {
                // scale rotated_bitmap size if it's more than 1920 pixel , rotation
                var wait: Int = 0
                while (true) {
                    // At most three one-second waits; a bitmap that arrives during the last one is
                    // still shown, one that arrives later never is.
                    if (compressed_image != null) {
                        // All view changes are posted to the UI thread, because the polling thread
                        // may not touch views.
                        runOnUiThread {
                        binding.uiPhotoImgeview.scaleType = ImageView.ScaleType.FIT_CENTER

                        Log.d(TAG, "ShowPhoto compressed_image size > w =" + compressed_image!!.width + " h = " + compressed_image!!.height)

                        val imageHelper = ImageHelper()
                        // The decoded bitmap is replaced by a copy rotated by the orientation that
                        // ImageHelper reads for the same uri.
                        compressed_image = imageHelper.rotationBitmap(compressed_image!!, ImageHelper().getOrientation(uri, this))
                        if( compressed_image != null ) {
                            binding.uiPhotoImgeview.setImageBitmap(ImageHelper().zoomBitmap(compressed_image!!, 1920))
                        }

                        // Unlike back or a swipe, this button keeps the shared selection and
                        // reports RESULT_OK.
                        binding.uiPhotoBtn.setOnClickListener {
                            binding.uiPhotoImgeview.setImageDrawable( null )
                            binding.uiPhoto.visibility = View.GONE
                            setResult(Activity.RESULT_OK);
                            finish()

                        }

                        binding.uiPhoto.visibility = View.VISIBLE
                        // The overlay is made clickable so that touches stop at it instead of
                        // reaching the grid.
                        binding.uiPhoto.setClickable(true)

                        var _downY:Float? = null
                        var _upY:Float? = null
                        binding.uiPhoto.setOnTouchListener(View.OnTouchListener() { v: View, event: MotionEvent? ->

                            try {
                                when (event!!.action) {
                                    MotionEvent.ACTION_DOWN -> {
                                        _downY = event.y
                                        Log.d(TAG, "down y = " + _downY)
                                    }
                                    MotionEvent.ACTION_UP -> {
                                        _upY = event.y
                                        Log.d(TAG, "Up " + _upY)
                                        // A swipe closes the preview only when the finger moves
                                        // more than 50 pixels downward. For example, down at 300
                                        // and up at 380 gives 80 and closes it; down at 300 and up
                                        // at 280 does not. An UP with no recorded DOWN throws on
                                        // _downY!!, and the catch only logs it.
                                        if ((_upY!! - _downY!!) > 50) {
                                            binding.uiPhotoImgeview.setImageDrawable( null )
                                            binding.uiPhoto.visibility = View.GONE

                                            AppConfig.selected_images.clear()
                                        }
                                    }
                                }
                            } catch (e: Exception) {
                                Log.d(TAG, "ui_photo onTouchEvent Error : " + e.message)
                            }

                            // Returning true consumes every touch, including ones that do not
                            // close the preview.
                            true
                        })
                        }

                        // The poller exits as soon as it has posted the block; the UI work runs
                        // later on the main thread.
                        return@Thread
                    }

                    // stop waiting once the retries are used up
                    if (wait > 2) {
                        return@Thread
                    }

                    // The counter is logged as 1, 2 and 3 across the three sleeps before the check
                    // at wait > 2 ends the loop.
                    wait++
                    Thread.sleep(1000)
                    Log.d(TAG, "ShowPhoto wait compress image = $wait")
                }
            }.start()

    }

    /**
     * Only logs each entry's name and URI; the list is not changed.
     */
    fun showURI( list: List<ImageTO> ) {
        //debug

        for (image in list) {

            Log.d(TAG, "Name = " + image.imageName + " \n Uri = " + image.imageUri + " \n" )


        }
    }

    /**
     * Builds total placeholder entries named "1" through total with empty URIs, all unchecked; a
     * total of zero or less gives an empty list.
     */
    fun getTestImages( total: Int ) : ArrayList<ImageTO> {

        var imageList: ArrayList<ImageTO> = ArrayList<ImageTO>()
        for (index in 1..total) {
            val image = ImageTO()
            image.imageUri = Uri.parse( "" )
            image.imageName = index.toString()
            image.checked = false
            imageList.add(image)
        }

        return  imageList

    }
        // Here you will get the cameras images from gallery
    fun getCameraImages(context: Context): ArrayList<ImageTO> {

            var imageList: ArrayList<ImageTO> = ArrayList<ImageTO>()

        // Only the row id and display name are read; the id is enough to build each content URI.
        val projection = arrayOf(MediaStore.Images.Media._ID,
                    MediaStore.Images.Media.DISPLAY_NAME)


        // Sorting by DATE_ADDED descending puts the newest images first in the grid.
        val cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC")


        // A null cursor yields an empty list, so the grid shows nothing rather than failing.
        if (cursor != null) {

            Log.d(TAG, "Total Images count = " + cursor.count )

            // cursor.use closes the cursor even if a column lookup throws.
            cursor.use {
                val columnIndexID = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID)
                val columnIndexName =
                        cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME)

                while (cursor.moveToNext()) {
                    val id: Long = cursor.getLong( columnIndexID )
                    val file_name: String? = cursor.getString( columnIndexName )
                    // For row id 42, this yields the external images content URI with "/42"
                    // appended.
                    val contentUri = ContentUris.withAppendedId(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id )

                    // Rows without a display name are skipped, so the list can be shorter than the
                    // logged count.
                    if( file_name != null ) {
                        imageList.add(ImageTO(contentUri, file_name, false))
                    }

                }

            }
        }
        return  imageList
    }

}
