/*
 * Composable pieces for a home screen's top bar: three round buttons (more, add, edit) and a
 * transparent app bar that lays out optional leading slots, a title, caller actions and a dismiss
 * button in one row. Only the more button keeps its own state, a remembered open flag that its
 * click toggles and that drives both its look and a popover showing caller content. The edit
 * button is stateless, so the caller must flip isEditing from onEditClick. The more and edit
 * buttons show selection or editing with accent content and a one-dp accent border.
 */
package com.evlevan.remixlive.compose.components.home

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.LocalContentColor
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.booleanResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.evlevan.remixlive.R
import com.evlevan.remixlive.compose.components.ComposePopoverDialog
import com.evlevan.remixlive.compose.drawables.ArrowDirection
import com.evlevan.remixlive.compose.theme.FG1
import com.evlevan.remixlive.compose.theme.FG4
import com.evlevan.remixlive.compose.theme.accentColor
import com.evlevan.remixlive.compose.theme.fillGrey1
import com.evlevan.remixlive.compose.theme.fillGrey2
import com.evlevan.remixlive.compose.theme.fillGrey3

@Composable
fun MoreButton(
    modifier: Modifier,
    dropDownContent: @Composable () -> Unit,
    enabled : Boolean = true,
    isSelected: Boolean = false
) {
    // Kept by remember across recompositions but private to this call, so a parent can neither
    // open nor close the popover; the flag resets if the button leaves composition.
    var dropDownOpened by remember { mutableStateOf(false) }
    // The button fills this box, and the popover shares it so it is tied to the button's spot.
    Box(
        modifier,
        contentAlignment = Alignment.TopStart
    ) {
        //More button
        Button(
            onClick = {
                dropDownOpened = !dropDownOpened
            },
            modifier = Modifier.fillMaxSize(),
            enabled = enabled,
            shape = CircleShape,
            colors = ButtonDefaults.buttonColors(
                containerColor = if (dropDownOpened) fillGrey3 else fillGrey2,
                contentColor = if (isSelected) accentColor else FG1,
                disabledContainerColor = fillGrey1,
                disabledContentColor = FG4
            ),
            border = if (dropDownOpened) BorderStroke(1.dp, accentColor) else null,
            contentPadding = PaddingValues(8.dp),
        ) {
            // The explicit tint overrides the button's content colors, so selection wins over
            // disabled: a selected, disabled button gets the fillGrey1 container but an accent
            // icon.
            Icon(
                painterResource(R.drawable.vector_more_horizontal),
                contentDescription = stringResource(R.string.edit),
                tint = if (isSelected) accentColor else if (enabled) FG1 else FG4
            )
        }
        //dropdown
        ComposePopoverDialog(
            visible = dropDownOpened,
            onClickExerior = { dropDownOpened = false },
            arrowDirection = ArrowDirection.Top,
            backgroundColor = fillGrey1,
            popOverContent = dropDownContent
        )
    }
}

/**
 * Filled accent circle whose icon fills the space inside the 4dp padding.
 */
@Composable
fun AddButton(modifier: Modifier, onClick: () -> Unit) {
    Button(
        onClick = onClick,
        modifier = modifier,
        shape = CircleShape,
        colors = ButtonDefaults.buttonColors(
            containerColor = accentColor,
            contentColor = fillGrey2
        ),
        contentPadding = PaddingValues(4.dp),
    ) {
        // LocalContentColor here is the contentColor the Button provides, fillGrey2, so the icon
        // contrasts with the accent fill.
        Icon(
            painterResource(R.drawable.vector_add),
            contentDescription = stringResource(R.string.add_button_desc),
            tint = LocalContentColor.current,
            modifier = Modifier.fillMaxSize()
        )
    }
}

/**
 * Zero content padding lets the edit icon use the full button size.
 */
@Composable
fun EditButton(modifier: Modifier, onEditClick: () -> Unit, isEditing: Boolean = false, enabled: Boolean = true) {
    Button(
        onClick = onEditClick,
        modifier = modifier,
        enabled = enabled,
        shape = CircleShape,
        colors = ButtonDefaults.buttonColors(
            containerColor = fillGrey2,
            contentColor = if (isEditing) accentColor else FG1,
            disabledContainerColor = fillGrey1,
            disabledContentColor = FG4
        ),
        border = if (isEditing) BorderStroke(1.dp, accentColor) else null,
        contentPadding = PaddingValues(0.dp),
    ) {
        // Same precedence as MoreButton: isEditing gives an accent icon even when the button is
        // disabled.
        Icon(
            painterResource(R.drawable.vector_menu_edit),
            contentDescription = stringResource(R.string.edit),
            tint = if (isEditing) accentColor else if (enabled) FG1 else FG4
        )
    }
}

@Composable
fun HomeTopBar(
    modifier: Modifier,
    title: String,
    beforeTitleContent: (@Composable () -> Unit)? = null,
    afterTitleContent: (@Composable () -> Unit)? = null,
    navigationIcon: (@Composable () -> Unit)? = null,
    actions: @Composable (RowScope.() -> Unit),
    onDismissHome: () -> Unit
) {
    // Bottom padding is added after the caller's modifier; a transparent, flat bar with only end
    // padding sits directly on the screen's background.
    TopAppBar(
        modifier = modifier.padding(bottom = 12.dp),
        backgroundColor = Color.Transparent,
        elevation = 0.dp,
        contentPadding = PaddingValues(end = 16.dp),
    ) {
        // Each optional slot adds its trailing 12dp gap only when present, so null slots leave no
        // empty space.
        navigationIcon?.let {
            it()
            Spacer(Modifier.width(12.dp))
        }
        beforeTitleContent?.let {
            it()
            Spacer(Modifier.width(12.dp))
        }
        Text(
            title,
            color = FG1,
            fontSize = if (booleanResource(R.bool.is_tablet)) 30.sp else 24.sp,
            fontWeight = FontWeight.Bold
        )
        Spacer(Modifier.width(12.dp))
        afterTitleContent?.let {
            it()
            Spacer(Modifier.width(12.dp))
        }

        // Takes all leftover width, pushing actions and dismiss to the end. With every optional
        // slot null the row reads: title, 12dp, flexible gap, 12dp, actions, 12dp, dismiss.
        Spacer(Modifier.weight(1f))
        Spacer(Modifier.width(12.dp))
        actions()
        Spacer(Modifier.width(12.dp))


        // Always shown, whatever the caller passes as actions.
        IconButton(
            onClick = onDismissHome
        ) {
            Icon(
                painterResource(R.drawable.vector_dismiss),
                contentDescription = stringResource(R.string.cancel),
            )
        }
    }
}
