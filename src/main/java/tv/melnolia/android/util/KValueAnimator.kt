/*
 * Wraps one integer ValueAnimator. Update listeners go on the animator first; toSet then places it
 * alone in an AnimatorSet, which takes the duration and the start and end listeners and is
 * started.
 */
package tv.melnolia.android.util

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ValueAnimator

/** A builder over ValueAnimator.ofInt: `of(a, b).listener { }.toSet().duration(ms).listener(onEnd, onStart).start()`. */
class KValueAnimator private constructor(private val animator: ValueAnimator) {

    companion object {
        fun of(from: Int, to: Int) = KValueAnimator(ValueAnimator.ofInt(from, to))
    }

    /**
     * Each call adds one more listener rather than replacing the last. The cast to Int holds
     * because the animator is built with ofInt.
     */
    fun listener(update: (Int) -> Unit): KValueAnimator = apply {
        animator.addUpdateListener { update(it.animatedValue as Int) }
    }

    fun toSet() = Set(AnimatorSet().apply { play(animator) })

    class Set(private val set: AnimatorSet) {
        // AnimatorSet passes this duration on to its child, so it overrides any duration the
        // animator had.
        fun duration(millis: Long): Set = apply { set.duration = millis }

        /** The callbacks get the animator and always false for reverse: the set only runs forwards. */
        fun listener(onEnd: (Animator, Boolean) -> Unit = { _, _ -> }, onStart: (Animator, Boolean) -> Unit = { _, _ -> }): Set = apply {
            set.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator) = onStart(animation, false)

                override fun onAnimationEnd(animation: Animator) = onEnd(animation, false)
            })
        }

        fun start() = set.start()
    }
}
