/*
 * Inflates the call history tab and attaches a CallHistoryListAdapter over a new empty list;
 * nothing in this class fills that list.
 */
package com.miroto.eteam.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.miroto.eteam.databinding.FragmentCallHistoryBinding
import com.miroto.eteam.ui.adapter.CallHistoryListAdapter

/**
 * The call history tab of CallHistoryActivity.
 */
class CallHistoryFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // attachToRoot is false because the fragment adds the returned view to the container
        // itself.
        val binding = FragmentCallHistoryBinding.inflate(inflater, container, false)
        binding.lsCallHistory.adapter = CallHistoryListAdapter(requireContext(), ArrayList())
        return binding.root
    }
}
