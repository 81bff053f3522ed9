/*
 * A `ListView` adapter with one row per string in `list`. Each row is inflated fresh from
 * `ui_call_history_item` and all rows are reported as disabled.
 */
package com.miroto.eteam.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView

import com.miroto.eteam.R

import java.util.ArrayList
import java.util.Objects

class CallHistoryListAdapter(context: Context, list: List<String>) : BaseAdapter() {

    val TAG: String = "CallHistoryListAdapter"
    private val mInflater: LayoutInflater
    private var context: Context
    private lateinit var list: List<String>
    /**
     * The getter hands out this same instance, so changes made by callers show up in the adapter.
     */
    private val selectedRestrictions = ArrayList<String>()
    /**
     * Drawable ids for received, missed and outgoing call icons.
     */
    val CALL_IN : Int = R.mipmap.call_received
    val CALL_MISS : Int = R.mipmap.call_miss
    val CALL_OUT : Int = R.mipmap.call_made


    init {
        this.context = context
        mInflater = LayoutInflater.from(context)
        this.list = list
    }

    fun getSelectedRestrictions(): ArrayList<String> {
        return selectedRestrictions
    }

    override fun getCount(): Int {
        return list.size
    }

    /**
     * Rows cannot be fetched by position or id: the item is always null and the id always 0.
     */
    override fun getItem(position: Int): Objects? {
        return null
    }

    override fun getItemId(position: Int): Long {
        return 0
    }

    override fun areAllItemsEnabled(): Boolean {
        return false
    }

    /**
     * Together with `areAllItemsEnabled()`, this makes every row non-clickable and non-selectable.
     */
    override fun isEnabled(position: Int): Boolean {
        return false
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // `convertView` is ignored, so each call inflates a new row.
        val view = mInflater.inflate(R.layout.ui_call_history_item, parent, false)

        val mName: TextView = view.findViewById(R.id.ui_call_history_name)
        val mIcon: ImageView = view.findViewById(R.id.ui_call_history_icon)
        val info: TextView = view.findViewById(R.id.ui_call_history_info)
        val datetime: TextView = view.findViewById(R.id.ui_call_history_datetime)

        return view

    }
}
