package flipboard.createMagazine

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Button
import androidx.compose.material.Checkbox
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Switch
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import flipboard.app.R

/**
 * The create-magazine form on [viewModel]: title, description, private switch, add-to-home box and
 * the create button, which waits while a save is in progress. With [editing] it is titled as an
 * edit and its button saves.
 */
@Composable
fun CreateMagazineForm(viewModel: CreateMagazineViewModel, editing: Boolean = false, onSave: () -> Unit) {
    // The add-to-home flag is a plain field of the view model, so its box keeps its own state.
    var addToHome by remember { mutableStateOf(viewModel.isAddToHome()) }
    Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Text(stringResource(if (editing) R.string.edit_magazine_title else R.string.create_magazine_title))
        OutlinedTextField(
            value = viewModel.getTitleState(),
            onValueChange = { viewModel.setTitleState(it) },
            modifier = Modifier.fillMaxWidth(),
            label = { Text(stringResource(R.string.magazine_title_hint)) },
            singleLine = true
        )
        OutlinedTextField(
            value = viewModel.getDescriptionValue(),
            onValueChange = { viewModel.setDescriptionState(it) },
            modifier = Modifier.fillMaxWidth(),
            label = { Text(stringResource(R.string.magazine_description_hint)) },
            maxLines = 4
        )
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(stringResource(R.string.magazine_private_label), modifier = Modifier.weight(1f))
            Switch(checked = viewModel.isPrivate(), onCheckedChange = { viewModel.setPrivate(it) })
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            Checkbox(checked = addToHome, onCheckedChange = {
                addToHome = it
                viewModel.setAddToHome(it)
            })
            Text(stringResource(R.string.magazine_add_to_home_label))
        }
        if (viewModel.isInProgress()) {
            CircularProgressIndicator(modifier = Modifier.align(Alignment.CenterHorizontally))
        } else {
            Button(
                onClick = onSave,
                enabled = viewModel.getTitleState().text.isNotBlank(),
                modifier = Modifier.fillMaxWidth()
            ) {
                Text(stringResource(if (editing) R.string.save else R.string.create_button))
            }
        }
    }
}
