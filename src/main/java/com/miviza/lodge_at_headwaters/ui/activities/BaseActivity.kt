/*
 * Gives subclasses three helpers that each put a BaseFragment into the R.id.container view with
 * one fragment transaction, tagged with the fragment class's simple name. replaceFragment and
 * addFragment apply the same four custom animations, but only when the transaction also goes on
 * the back stack. replaceFragmentWithOutAnim never animates. Every helper commits with
 * commitAllowingStateLoss, so a call made after the activity's state is saved does not throw,
 * though that change can be missing after a restore.
 */
package com.miviza.lodge_at_headwaters.ui.activities

import androidx.appcompat.app.AppCompatActivity

import com.miviza.lodge_at_headwaters.R
import com.miviza.lodge_at_headwaters.ui.fragments.BaseFragment

open class BaseActivity : AppCompatActivity() {

    fun replaceFragment(fragment: BaseFragment, addBackStack: Boolean) {

        // Two instances of the same class get the same tag and the same back-stack name.
        val tag: String = fragment::class.java.simpleName

        val transaction = supportFragmentManager.beginTransaction()

        if (addBackStack) {
            // Arguments are enter, exit, pop-enter and pop-exit; they must be set before replace
            // so they apply to that operation and to its reversal on back.
            transaction.setCustomAnimations(
                R.anim.anim_in,
                R.anim.anim_out,
                R.anim.anim_in_reverse,
                R.anim.anim_out_reverse
            )
            transaction.addToBackStack(tag)
        }
        // replace removes whatever fragments the container holds before adding this one.
        transaction.replace(R.id.container, fragment, tag).commitAllowingStateLoss()
    }

    fun replaceFragmentWithOutAnim(fragment: BaseFragment, addBackStack: Boolean) {

        val tag: String = fragment::class.java.simpleName

        val transaction = supportFragmentManager.beginTransaction()

        if (addBackStack) {
            transaction.addToBackStack(tag)
        }
        transaction.replace(R.id.container, fragment, tag).commitAllowingStateLoss()
    }

    fun addFragment(fragment: BaseFragment, addBackStack: Boolean) {

        val tag: String = fragment::class.java.simpleName

        val transaction = supportFragmentManager.beginTransaction()
        if (addBackStack) {
            transaction.setCustomAnimations(
                R.anim.anim_in,
                R.anim.anim_out,
                R.anim.anim_in_reverse,
                R.anim.anim_out_reverse
            )
            transaction.addToBackStack(tag)
        }
        // Unlike replace, add leaves existing fragments in the container and stacks this one over
        // them.
        transaction.add(R.id.container, fragment, tag).commitAllowingStateLoss()
    }
}
