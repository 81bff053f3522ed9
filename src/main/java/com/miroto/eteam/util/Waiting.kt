package com.miroto.eteam.util

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.view.View
import com.miroto.eteam.databinding.WaitingBinding

class Waiting {
    fun StartWaiting(activity: Activity,view: WaitingBinding): AnimatorSet {
        view.root.visibility = View.VISIBLE
        // Each dot fades in and out over 500 ms; the sequence plays the three in turn, so one full
        // cycle takes 1500 ms before the end listener restarts it.
        val dot1Animator = ObjectAnimator.ofFloat(view.dot1,"alpha",0f,1f,0f).apply {
            duration = 500
        }
        val dot2Animator = ObjectAnimator.ofFloat(view.dot2,"alpha",0f,1f,0f).apply {
            duration = 500
        }
        val dot3Animator = ObjectAnimator.ofFloat(view.dot3,"alpha",0f,1f,0f).apply {
            duration = 500
        }
        // Declared before assignment so the end listener below can refer to the same set it is
        // attached to.
        lateinit var animatorSet: AnimatorSet
        animatorSet = AnimatorSet().apply {
            playSequentially(dot1Animator, dot2Animator, dot3Animator)
            // Restart the sequence whenever it finishes so the dots loop
            addListener(object : AnimatorListenerAdapter(){
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    animatorSet.start()
                }
            })
            start()
        }
        return animatorSet
    }

    fun StopWaiting(set: AnimatorSet,view:WaitingBinding){
        // The restarting end listener is taken off first, then each child is cancelled and ended,
        // then the set itself is ended and cancelled, before the view is hidden.
        set.removeAllListeners()
        set.childAnimations.forEach {
            it.cancel()
            it.end()
        }
        set.end()
        set.cancel()
        view.dot1.clearAnimation()
        view.dot2.clearAnimation()
        view.dot3.clearAnimation()
        // GONE removes the overlay from layout, not just from sight.
        view.root.visibility = View.GONE
    }
}
