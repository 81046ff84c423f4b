// Stand-in for androidx.compose.ui:ui-viewbinding (not served by the registry here): the one
// member the app calls, AndroidViewBinding, built on AndroidView. It inflates the binding in the
// composition's context and removes the fragments of its FragmentContainerViews when it leaves.
package androidx.compose.ui.viewinterop

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentContainerView
import androidx.viewbinding.ViewBinding

@Composable
fun <T : ViewBinding> AndroidViewBinding(
    factory: (inflater: LayoutInflater, parent: ViewGroup, attachToParent: Boolean) -> T,
    modifier: Modifier = Modifier,
    update: T.() -> Unit = {}
) {
    val holder = remember { arrayOfNulls<ViewBinding>(1) }
    AndroidView(
        factory = { context ->
            factory(LayoutInflater.from(context), FrameLayout(context), false).also { holder[0] = it }.root
        },
        modifier = modifier,
        onRelease = { root ->
            val fm = (root.context as? FragmentActivity)?.supportFragmentManager ?: return@AndroidView
            fun removeFragments(view: View) {
                if (view is FragmentContainerView) {
                    fm.findFragmentById(view.id)?.let { if (!fm.isStateSaved) fm.beginTransaction().remove(it).commitNow() }
                }
                if (view is ViewGroup) for (i in 0 until view.childCount) removeFragments(view.getChildAt(i))
            }
            removeFragments(root)
        },
        update = {
            @Suppress("UNCHECKED_CAST")
            (holder[0] as T).update()
        }
    )
}
