/*
 * A `RecyclerView` adapter for an image picker grid. Each cell loads its thumbnail through
 * Universal Image Loader and shows a check mark when `ImageTO.checked` is set. In multi mode, taps
 * toggle `checked` and `GetSelectedImageList()` collects the checked items. In single mode, a tap
 * marks the item and reports its URI through the callback. The `checked` flag lives on the
 * caller's `ImageTO` objects, so it survives cell recycling and the caller sees it too.
 */
package com.miroto.eteam.ui.adapter

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration
import com.miroto.eteam.R
import com.miroto.eteam.util.to.ImageTO

import java.util.ArrayList

class GridImageAdapter(
        context: Context,
        dataset: ArrayList<ImageTO>,
        isSinglePicker: Boolean,
        callback: (Boolean, String, String?) -> Unit
) : RecyclerView.Adapter<GridImageAdapter.ViewHolder>() {
    var mContext: Context? = context
    var mDataSet: ArrayList<ImageTO>? = dataset
    var mIsSingle: Boolean = isSinglePicker
    var mImageLoader: ImageLoader = ImageLoader.getInstance()
    /**
     * Called as (true, image URI, null) when an image is picked in single mode.
     */
    var mCallback: (Boolean, String, String?) -> Unit = callback

    var isSelected: Boolean = false
    var checkedItem: Int? = null

    class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        var mPhoto: ImageView? = v.findViewById(R.id.grid_img)
        var mCheck: ImageView? = v.findViewById(R.id.grid_checked)
    }

    companion object {
        val TAG: String = "GridImageAdapter"
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(mContext).inflate(R.layout.item_image_picker, parent, false)
        // Before layout `v.width` is 0, so this measures with zero, unspecified specs.
        v.measure(v.width, v.width)
        return ViewHolder(v)
    }

    override fun getItemCount(): Int {
        // Throws if `mDataSet` has been set to null.
        return mDataSet!!.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        Log.d(TAG, "BindView pos = " + position)
        val item: ImageTO = mDataSet!![position]
        // Set on every bind because recycled holders keep the previous item's visibility.
        holder.mCheck!!.visibility = (if (item.checked) View.VISIBLE else View.GONE)


        // Load item's thumbnail image
        mImageLoader.init(ImageLoaderConfiguration.createDefault(mContext))
        // Create display options
        val options = DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build()
        // Memory and disk caching let recycled cells reuse an already-loaded thumbnail.
        mImageLoader.displayImage(item.imageUri.toString(), holder.mPhoto, options)

        // Multi picker toggles the item's checked status,
        // single picker returns the clicked image through the callback
        holder.mPhoto!!.setOnClickListener { it: View? ->

                   if (!mIsSingle) {
                       // The flag is changed on the shared item and the check mark is updated in
                       // place, without notifying the adapter.
                       item.checked = !item.checked

                       Log.d(TAG, item.imageName + " is " + item.checked.toString())
                           if (item.checked) {

                               holder.mCheck!!.visibility = View.VISIBLE
                           } else {

                               holder.mCheck!!.visibility = View.GONE
                           }
                   } else {
                       // This marks the tapped item without clearing marks on other items.
                       item.checked = true
                    mCallback(true, item.imageUri.toString(), null)

                   }

        }
    }

    /**
     * Builds a new list of checked items in dataset order; if images 1 and 3 of 3 are checked, it
     * returns those two, and it returns an empty list when none are checked.
     */
    public fun GetSelectedImageList():ArrayList<ImageTO>
    {
        var selectedList:ArrayList<ImageTO> = ArrayList()
        for (image in mDataSet!!)
        {
            if (image.checked == true)
            {
                selectedList.add(image)
            }
        }
        return selectedList
    }
}
