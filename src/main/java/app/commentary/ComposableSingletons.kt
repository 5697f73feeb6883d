/*
 * Holds seven fixed composable lambdas, each drawing one string resource as a Text, with no shared
 * state and no required call order.
 */
package app.commentary

import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

/**
 * Composable lambdas shared by the commentary bottom sheet.
 */
object ComposableSingletons {
    /**
     * Shows the same common label as lambda4 and lambda6, but each is its own lambda instance.
     */
    val lambda1: @Composable () -> Unit = {
        Text(stringResource(R.string.common_label))
    }
    val lambda2: @Composable () -> Unit = {
        Text(stringResource(R.string.first_paired_label))
    }
    /**
     * The only lambda here using the single label.
     */
    val lambda3: @Composable () -> Unit = {
        Text(stringResource(R.string.single_label))
    }
    val lambda4: @Composable () -> Unit = {
        Text(stringResource(R.string.common_label))
    }
    val lambda5: @Composable () -> Unit = {
        Text(stringResource(R.string.second_paired_label))
    }
    val lambda6: @Composable () -> Unit = {
        Text(stringResource(R.string.common_label))
    }
    val lambda7: @Composable () -> Unit = {
        Text(stringResource(R.string.third_paired_label))
    }
}
