package flip.compose.ui

import android.webkit.URLUtil
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Check
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import flip.compose.R
import flip.compose.buttons.FlipIconButton

/**
 * The step that picks a website to flip: the user types its address; done is offered once it is
 * a web address (a missing scheme reads as https).
 */
@Composable
internal fun ZentaFenUrlScreen(
    onWebsiteSelectionComplete: (url: String) -> Unit,
    onBack: () -> Unit,
) {
    var text by rememberSaveable { mutableStateOf("") }
    val url = text.trim().let { if (it.isEmpty() || it.contains("://")) it else "https://$it" }
    val isValid = URLUtil.isNetworkUrl(url) && url.substringAfter("://").isNotEmpty()
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(colorResource(R.color.screen_background))
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            FlipIconButton(Icons.Filled.ArrowBack, onClick = onBack, tint = colorResource(R.color.text_primary))
            Text(
                text = stringResource(R.string.select_url_title),
                modifier = Modifier.weight(1f),
                color = colorResource(R.color.text_primary),
                style = TextStyle(fontSize = 16.sp, lineHeight = 20.sp)
            )
            FlipIconButton(
                Icons.Filled.Check,
                onClick = { onWebsiteSelectionComplete(url) },
                enabled = isValid,
                tint = colorResource(R.color.text_primary)
            )
        }
        OutlinedTextField(
            value = text,
            onValueChange = { text = it },
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp),
            placeholder = { Text(stringResource(R.string.select_url_hint)) },
            singleLine = true,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Uri, imeAction = ImeAction.Done),
            keyboardActions = KeyboardActions(onDone = { if (isValid) onWebsiteSelectionComplete(url) })
        )
    }
}
