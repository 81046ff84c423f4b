/*
 * Edits the choke group, link group and link-launch setting of the pad selected on the drum grid
 * (grid type 1). While the fragment is resumed and visible, it listens to PackController. Once a
 * pack controller exists, it observes the selected pad index, and each index change moves the pad
 * listener from the old PadController to the new one. Pad change callbacks refresh only the
 * buttons whose parameter keys changed. Button taps and dialog choices write new values to the
 * current PadController.
 */
package com.evlevan.remixlive.fragments

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment

import com.evlevan.common.controllers.PackController
import com.evlevan.common.controllers.PadController
import com.evlevan.common.objects.PadWrapperInfo
import com.evlevan.remixlive.R
import com.evlevan.remixlive.widget.RemixliveLabelledEditButton

class VerticalPadDrumParamsFragment : Fragment(), PackController.Listener,
    PadController.PadChangedListener {

    /**
     * Looked up in the current view on each access, which must come after onCreateView, so a
     * recreated view's buttons are the ones used.
     */
    val linkLaunchBtn: RemixliveLabelledEditButton
        get() = requireView().findViewById<RemixliveLabelledEditButton>(R.id.link_launch_btn)
    val linkGroupBtn: RemixliveLabelledEditButton
        get() = requireView().findViewById<RemixliveLabelledEditButton>(R.id.link_group_btn)
    val chokeGroupBtn: RemixliveLabelledEditButton
        get() = requireView().findViewById<RemixliveLabelledEditButton>(R.id.choke_group_btn)

    /**
     * Null until the first pad index arrives. Every write goes through it and does nothing while
     * it is null.
     */
    private var currentPadController: PadController? = null

    /**
     * Toggles the pad's link-launch flag by reading the current value and writing its negation, so
     * a pad that is a launcher stops being one.
     */
    private val onLinkLaunchClick = View.OnClickListener { _ ->
        if (activity != null && !isDetached && currentPadController != null && currentPadController != null) {
            currentPadController?.getPadWrapperInfo()?.let {
                currentPadController?.setLinkLaunch(!it.isLinkLauncher)
            }
        }
    }

    /**
     * Shared by the link group and choke group buttons. The tapped view's id is captured so the
     * choice is applied to the matching setting. The dialog lists the group_values strings.
     */
    private val onDisplaySampleDetailsChoiceListener = View.OnClickListener { v ->
        if (!isDetached && activity != null) {
            val viewId = v.id
            val builder = AlertDialog.Builder(requireContext(), R.style.dialog_rl)
                .setAdapter(
                    ArrayAdapter(
                        requireContext(),
                        R.layout.list_value,
                        android.R.id.text1,
                        resources.getStringArray(R.array.group_values)
                    )
                ) { dialog, which ->
                    onDisplayChoiceSelected(viewId, dialog, which)
                }
            builder.show()
        }
    }

    /**
     * which is the row index in the dialog list and is passed on unchanged as the group number, so
     * choosing the third row sets group 2. Any other id changes nothing, but the dialog is still
     * dismissed.
     */
    private fun onDisplayChoiceSelected(id: Int, dialog: DialogInterface, which: Int) {
        when (id) {
            R.id.choke_group_btn -> currentPadController?.setShockGroup(which)
            R.id.link_group_btn -> currentPadController?.setLinkGroup(which)
        }
        dialog.dismiss()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_vertical_drum_params, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        linkLaunchBtn.setOnClickListener(onLinkLaunchClick)
        linkGroupBtn.setOnClickListener(onDisplaySampleDetailsChoiceListener)
        chokeGroupBtn.setOnClickListener(onDisplaySampleDetailsChoiceListener)
    }

    override fun onPause() {
        // Listening stops in onPause and restarts in onResume, and onHiddenChanged does the same
        // on hide and show, so pack controller events are handled only while the fragment is on
        // screen.
        PackController.removeListener(this)
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        PackController.addListener(this)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (hidden) {
            PackController.removeListener(this)
        } else {
            PackController.addListener(this)
        }
    }

    /**
     * Observes with the view lifecycle, so the pad index observer ends when the view is destroyed.
     * padIndexChanged runs for each new index.
     */
    override fun packControllerCreated() {
        // grid type 1: drum grid
        PackController.instance?.observePadIndexForGrid(
            this.viewLifecycleOwner,
            1,
            this::padIndexChanged
        )
    }

    /**
     * Detaches from the current pad and the drum grid before the pack controller goes away, so
     * callbacks from the controller being torn down stop reaching this fragment.
     */
    override fun packControllerWillBeDestroyed() {
        currentPadController?.unRegisterPadListener(this)
        PackController.instance?.removeObserversFromGrid(
            this.viewLifecycleOwner,
            1
        )
    }

    override fun onPadChanged(padInfo: PadWrapperInfo?, paramKeys: Set<Int>) {
        // Elvis binds tighter than the comparison here. A null pad info therefore becomes -1, and
        // any sample id below zero returns early with the buttons untouched.
        if (padInfo?.sampleId ?: -1L < 0) return

        // param key 22: choke group
        if (paramKeys.contains(22)) {
            // Group numbers above zero are shown as digits. Zero, a negative value or a missing
            // value shows the "no" string.
            chokeGroupBtn.setValue(
                if (padInfo?.chokeGroup ?: -1 > 0)
                    (padInfo?.chokeGroup ?: -1).toString()
                else
                    getString(R.string.no)
            )
        }

        // param key 20: link group
        if (paramKeys.contains(20)) {
            // With no link group the launch button is disabled and deselected, so a launcher flag
            // without a group is shown as off.
            if (padInfo?.linkGroup ?: -1 > 0) {
                linkGroupBtn.setValue((padInfo?.linkGroup ?: -1).toString())
                linkLaunchBtn.isEnabled = true
                linkLaunchBtn.isSelected = padInfo?.isLinkLauncher ?: false

            } else {
                linkGroupBtn.setValue(getString(R.string.no))
                linkLaunchBtn.isEnabled = false
                linkLaunchBtn.isSelected = false
            }
            // The on/off label follows the selected state just set above.
            linkLaunchBtn.setValue(if (linkLaunchBtn.isSelected) getString(R.string.on) else getString(R.string.off))
        }

        // param key 21: link launcher
        if (paramKeys.contains(21)) {
            // The launcher flag can change on its own, so the link group is checked again here
            // with the same rule as for key 20.
            if (padInfo?.linkGroup ?: -1 > 0)
                linkLaunchBtn.isSelected = padInfo?.isLinkLauncher ?: false
            else
                linkLaunchBtn.isSelected = false
            linkLaunchBtn.setValue(if (linkLaunchBtn.isSelected) getString(R.string.on) else getString(R.string.off))
        }
    }

    private fun padIndexChanged(newPadIndex: Int) {
        // Unregisters from the previous pad first so its changes stop reaching this fragment. If
        // the pack controller, grid or pad is missing, currentPadController becomes null and no
        // listener is registered.
        currentPadController?.unRegisterPadListener(this)
        currentPadController = PackController.instance
            ?.getGridControllerForGridType(1)
            ?.getPadControllerAt(newPadIndex)

        currentPadController?.registerPadListener(this, true)
    }

    override fun onPadLoading(padController: PadController) {}
}

/** The pad info under the getter name that onLinkLaunchClick calls (PadController holds it as a property). */
private fun PadController.getPadWrapperInfo() = padWrapperInfo
