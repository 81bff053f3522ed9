/*
 * Shows one of two call-list fragments in a single container, switched by two buttons, with a text
 * label naming the one on screen. Each fragment is added once and then only hidden or shown, so it
 * keeps its view and state while the other one is visible. The two fragment fields hold the state
 * that onCreate and both click listeners share. onCreate fills them from the fragment manager or
 * creates the history fragment, and the missed-call fragment is created only when its button is
 * first pressed.
 */
package com.miroto.eteam.ui.activity

import android.content.Context
import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import com.miroto.eteam.R
import com.miroto.eteam.databinding.ActivityCallHistoryBinding
import com.miroto.eteam.ui.fragment.CallHistoryFragment
import com.miroto.eteam.ui.fragment.CallMissFragment
import com.miroto.eteam.util.LocaleHelper

class CallHistoryActivity : AppCompatActivity() {
    private lateinit var binding: ActivityCallHistoryBinding
    private lateinit var view:ConstraintLayout

    var TAG = "CallHistoryActivity"

    var fragment_call_history: Fragment? = null
    var fragment_call_miss: Fragment? = null
    var fragmentTransaction: FragmentTransaction? = null

    /**
     * Wraps the incoming context with LocaleHelper.onAttach before the activity uses it, so
     * resources such as the label strings are read through the returned context.
     */
    override fun attachBaseContext(newBase: Context) {
        Log.d(TAG, "attachBaseContext")
        super.attachBaseContext(LocaleHelper.onAttach(newBase))
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityCallHistoryBinding.inflate(layoutInflater)
        view = binding.root
        setContentView(view)

        Log.d(TAG, "onCreate")

        // The first transaction adds only the history fragment; the missed-call fragment is
        // created lazily on its first button press. After a recreate (e.g. rotation) both come
        // back from the fragment manager, shown or hidden as they were, and are taken over.
        fragment_call_history = supportFragmentManager.fragments.firstOrNull { it is CallHistoryFragment }
        fragment_call_miss = supportFragmentManager.fragments.firstOrNull { it is CallMissFragment }
        fragmentTransaction = supportFragmentManager.beginTransaction()
        if (fragment_call_history == null) {
            fragment_call_history = CallHistoryFragment()
        }
        // A fragment restored by the fragment manager is already added, and adding it again would
        // throw, so only a newly created one is added here.
        if (!fragment_call_history!!.isAdded) {
            fragmentTransaction!!.add(R.id.FragmentContainerView,fragment_call_history!!).show(fragment_call_history!!)
        }

        // On a fresh start the missed-call field is null, so the label reads callhistory. It reads
        // callmiss only when a restored missed-call fragment is visible.
        binding.tvCallText.text = getString(if (fragment_call_miss?.isHidden == false) R.string.callmiss else R.string.callhistory)
        // This is committed even when nothing was added, in which case the transaction is empty.
        fragmentTransaction!!.commit()
        binding.btnCallHistory.setOnClickListener {
            binding.tvCallText.text = getString(R.string.callhistory)
            // A committed transaction cannot be reused, so each click begins a new one and stores
            // it in the shared field.
            fragmentTransaction = supportFragmentManager.beginTransaction()
            if (fragment_call_history == null) {
                fragment_call_history = CallHistoryFragment()
            }
            // Before the first missed-call click this field is null and there is nothing to hide.
            if (fragment_call_miss != null) {
                fragmentTransaction!!.hide(fragment_call_miss!!)
            }
            // The fragment is shown if already added and added to the same container otherwise.
            // The other fragment is hidden in this same transaction, so only this one stays
            // visible after the commit.
            if (fragment_call_history!!.isAdded) {
                fragmentTransaction!!.show(fragment_call_history!!)
            } else {
                fragmentTransaction!!.add(R.id.FragmentContainerView,fragment_call_history!!).show(fragment_call_history!!)
            }
            fragmentTransaction!!.commit()
        }
        binding.btnCallMiss.setOnClickListener {
            binding.tvCallText.text = getString(R.string.callmiss)
            fragmentTransaction = supportFragmentManager.beginTransaction()
            // Created on the first press of this button and kept in the field, so later presses
            // reuse the same instance.
            if (fragment_call_miss == null) {
                fragment_call_miss = CallMissFragment()
            }
            if (fragment_call_history != null) {
                fragmentTransaction!!.hide(fragment_call_history!!)
            }
            if (fragment_call_miss!!.isAdded) {
                fragmentTransaction!!.show(fragment_call_miss!!)
            } else {
                fragmentTransaction!!.add(R.id.FragmentContainerView,fragment_call_miss!!).show(fragment_call_miss!!)
            }
            fragmentTransaction!!.commit()
        }
    }
}
