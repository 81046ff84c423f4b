package com.evlevan.common.controllers

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import org.junit.Assert.assertNotNull
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration

/**
 * Drives Compose screens under Robolectric without the ui-test library: the semantics trees of every
 * window (popups and dialogs are windows of their own), found by text or content description.
 */
object ComposeScreens {

    /** Lets the paused display frames run, so that compositions, effects and the engine's listeners move on. */
    fun frames(count: Int = 6) {
        repeat(count) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(20))
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    /** A finger down at x, y of the view and up 50 ms later, then that many frames. */
    fun tap(view: View, x: Float, y: Float, frameCount: Int = 6) {
        val now = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0))
        frames(frameCount)
    }

    @Suppress("UNCHECKED_CAST")
    private fun rootViews(): List<View> {
        val global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null)
        val field = global.javaClass.getDeclaredField("mViews").apply { isAccessible = true }
        return (field.get(global) as List<View>).toList()
    }

    private fun owners(view: View, into: MutableList<ViewRootForTest>) {
        if (view is ViewRootForTest) into.add(view)
        if (view is ViewGroup) for (i in 0 until view.childCount) owners(view.getChildAt(i), into)
    }

    fun nodes(): List<SemanticsNode> = nodesIn(*rootViews().filter { it.isShown }.toTypedArray())

    /** The semantics nodes of the compositions in those views. */
    fun nodesIn(vararg views: View): List<SemanticsNode> {
        val roots = mutableListOf<ViewRootForTest>()
        views.forEach { owners(it, roots) }
        val all = mutableListOf<SemanticsNode>()
        fun walk(node: SemanticsNode) {
            all.add(node)
            node.children.forEach { walk(it) }
        }
        roots.filter { it.view.isShown }.forEach { walk(it.semanticsOwner.unmergedRootSemanticsNode) }
        return all
    }

    private fun labels(node: SemanticsNode): List<String> =
        (node.config.getOrNull(SemanticsProperties.Text)?.map { it.text } ?: emptyList()) +
            (node.config.getOrNull(SemanticsProperties.ContentDescription) ?: emptyList())

    fun find(label: String): SemanticsNode? = nodes().lastOrNull { labels(it).contains(label) }

    fun has(label: String) = find(label) != null

    /** Clicks the nearest clickable node holding that text or description. */
    fun click(label: String) {
        var node = find(label)
        assertNotNull("no node \"$label\" among ${nodes().flatMap { labels(it) }}", node)
        while (node != null && node.config.getOrNull(SemanticsActions.OnClick) == null) node = node.parent
        assertNotNull("\"$label\" is not clickable", node)
        node!!.config[SemanticsActions.OnClick].action!!.invoke()
        frames()
    }

    /** Clicks the button just before the one holding that text or description (for a button with no label). */
    fun clickBefore(label: String) {
        var node = find(label)!!
        while (node.config.getOrNull(SemanticsActions.OnClick) == null) node = node.parent!!
        val siblings = node.parent!!.children
        siblings[siblings.indexOfFirst { it.id == node.id } - 1].config[SemanticsActions.OnClick].action!!.invoke()
        frames()
    }

    /** Sets the value of the first slider (progress node) on screen. */
    fun setFirstSlider(value: Float) {
        val node = nodes().first { it.config.getOrNull(SemanticsActions.SetProgress) != null }
        node.config[SemanticsActions.SetProgress].action!!.invoke(value)
        frames()
    }
}
