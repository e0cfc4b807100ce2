/*
 * An activity that hosts a file preview fragment in ob1_fl_layout. On first creation it builds the
 * fragment, gives it the arguments that Ob1.getFilePreviewParams extracts from the launching
 * intent, and adds it under a fixed tag. When the activity is recreated from saved state, it looks
 * the fragment up again by that tag instead of adding a second copy.
 */
package com.orange.ob1.ui

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

import com.orange.ob1.R
import com.orange.ob1.utils.Ob1

class Ob1FilePreviewActivity : AppCompatActivity() {

    private var fragment: Fragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ob1_activity_fragment_host)
        setTitle(R.string.ob1_title_file_preview)
        // A null saved state means first creation; after recreation the fragment manager has
        // already restored the fragment, so adding it again would stack a duplicate.
        if (savedInstanceState == null) {
            fragment = createFragment()
            if (fragment != null) {
                // Arguments are set before the transaction commits, while the fragment is still
                // unattached.
                fragment!!.arguments = Ob1.getFilePreviewParams(intent)
                supportFragmentManager.beginTransaction()
                        .add(
                                R.id.ob1_fl_layout,
                                fragment!!,
                                FRAGMENT_TAG)
                        .commit()
            }
        } else {
            // Reconnects the field to the fragment that the fragment manager restored under the
            // same tag.
            fragment = supportFragmentManager.findFragmentByTag(FRAGMENT_TAG)
        }
    }

    private fun createFragment(): Fragment {
        // An image preview fragment is always returned, whatever the intent carries.
        return ImagePreviewFragment()
    }

    companion object {
        private const val FRAGMENT_TAG = "Ob1FilePreviewFragment"
    }
}
