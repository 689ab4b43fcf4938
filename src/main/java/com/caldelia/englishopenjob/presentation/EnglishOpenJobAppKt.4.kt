package com.caldelia.englishopenjob.presentation

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.caldelia.englishopenjob.R

/**
 * ページ内のボタン群と、リセット確認ダイアログ。
 */
@Composable
private fun ColumnScope.PageColumnContent(
    onNavigateToNext: () -> Unit,
    onPreReplay: () -> Unit,
    model: LearningViewModel,
) {
    // Receiver is ColumnScope, so these buttons stack in the caller's column.
    Button(onClick = onNavigateToNext) { Text(text = stringResource(R.string.next)) }
    Button(onClick = onPreReplay) { Text(text = stringResource(R.string.preview)) }

    // Held with remember, not rememberSaveable, so an open dialog closes on configuration change
    // or when this content leaves composition.
    var showDialog by remember { mutableStateOf(false) } // ダイアログ初期状態非表示
    TextButton(onClick = { showDialog = true }) {
        Text(stringResource(R.string.terms_of_service))
    }

    if (showDialog) {
        // Only the agree button calls model.reset(). Disagree and outside dismissal just close the
        // dialog, so learning state survives. The dialog is hidden before reset runs.
        AlertDialog(
            onDismissRequest = { showDialog = false }, // 非表示設定
            title = { Text(stringResource(R.string.terms_of_service)) },
            confirmButton = { // ---- ダイアログを閉じて学習状態をリセット
                TextButton(
                    onClick = {
                        showDialog = false
                        model.reset()
                    },
                ) {
                    Text(text = stringResource(R.string.agree))
                }
            },
            dismissButton = { // ---- 押すとダイアログ非表示
                TextButton(onClick = { showDialog = false }) {
                    Text(text = stringResource(R.string.disagree))
                }
            },
        )
    }
}

/**
 * テキストカラムのパーツ
 */
@Composable
internal fun ColumnScope.CardTextColumn(
    title: String,
    body: String,
) {
    // Nested Column gives the title and body a shared 12dp inset inside the caller's column.
    Column(Modifier.padding(12.dp)) {
        Text(title, style = MaterialTheme.typography.titleMedium)
        Text(body)
    }
}
