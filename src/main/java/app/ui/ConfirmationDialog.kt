package app.ui

import androidx.compose.material.AlertDialog
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable

/**
 * A two-button confirmation dialog. A button without its own action falls back to
 * [onDismissRequest], so a dialog with no [onConfirm] only closes.
 */
@Composable
fun ConfirmationDialog(
    onDismissRequest: () -> Unit,
    confirmText: String,
    onConfirm: (() -> Unit)?,
    dismissText: String,
    onDismiss: (() -> Unit)?,
    title: @Composable () -> Unit,
    text: @Composable () -> Unit,
) {
    AlertDialog(
        onDismissRequest = onDismissRequest,
        confirmButton = {
            TextButton(onClick = onConfirm ?: onDismissRequest) { Text(confirmText) }
        },
        dismissButton = {
            TextButton(onClick = onDismiss ?: onDismissRequest) { Text(dismissText) }
        },
        title = title,
        text = text
    )
}
