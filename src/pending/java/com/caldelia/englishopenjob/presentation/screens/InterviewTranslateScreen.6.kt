package com.caldelia.englishopenjob.presentation.screens

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Description
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.caldelia.englishopenjob.domain.model.Profile
import com.caldelia.englishopenjob.domain.usecase.InterviewResume

// Context block of the interview translation screen: the target details,
// the CV reading status, the resume summary with the roles and skills found,
// and the buttons to pick a CV or change details.
@Composable
private fun InterviewContextSection(
    resumeState: MutableState<InterviewResume?>,
    cvPickerLauncher: ManagedActivityResultLauncher<Array<String>, Uri?>,
    targetRole: String?,
    targetCountry: String?,
    level: String?,
    profile: Profile?,
    readingCv: MutableState<Boolean>,
    detailsExpanded: MutableState<Boolean>,
    error: MutableState<String?>,
    onPrimaryAction: MutableState<Boolean>,
) {
    Column(
        modifier = Modifier.padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The icon is decorative and the title beside it carries the meaning, so it has no
            // content description.
            Icon(
                imageVector = Icons.Rounded.Description,
                contentDescription = null,
                tint = MaterialTheme.colorScheme.primary,
            )
            // weight(1f) gives this column the leftover width, which keeps the button at the end
            // of the row.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                Text(
                    text = "Contexto para responder",
                    style = MaterialTheme.typography.titleSmall,
                    fontWeight = FontWeight.Bold,
                )
                // Nulls are dropped and repeats removed, so a role that equals the motivation text
                // shows once. For example, role "Nurse", country null, level "B2" and motivation
                // "Nurse" give "Nurse · B2".
                val details =
                    listOfNotNull(
                        targetRole,
                        targetCountry,
                        level,
                        profile?.motivation,
                    ).distinct()
                // When all four values are null, the line is left out rather than drawing an empty
                // text.
                if (details.isNotEmpty()) {
                    Text(
                        text = details.joinToString(" · "),
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            }

            // Disabled whenever isReadingCv reports true. The two buttons in the details row
            // follow the same rule, so no new pick can start during a read.
            TextButton(
                onClick = {
                    launchCvPicker(
                        cvPickerLauncher,
                        resumeState,
                        detailsExpanded,
                    )
                },
                enabled = !isReadingCv(readingCv),
            ) {
                CvButtonContent(resumeState, detailsExpanded)
            }
        }

        if (isReadingCv(readingCv)) {
            Text(
                text = "Leyendo CV…",
                style = MaterialTheme.typography.bodySmall,
            )
        }

        currentError(error)?.let {
            Text(
                text = it,
                color = MaterialTheme.colorScheme.error,
                style = MaterialTheme.typography.bodySmall,
            )
        }

        // The name and summary appear only when currentResume returns a value. Roles, skills and
        // the extra buttons also need details to be expanded.
        currentResume(resumeState)?.let {
            // Long names are capped at two lines.
            Text(
                text = it.name,
                style = MaterialTheme.typography.labelMedium,
                maxLines = 2,
            )

            if (isDetailsExpanded(detailsExpanded)) {
                // Roles come first, then skills. An entry found in both lists appears once, and an
                // empty result shows the fallback sentence instead of a blank line.
                val facts = (it.roles + it.skills).distinct()
                Text(
                    text = if (facts.isEmpty()) "No encontré cargos o habilidades que pueda incluir en el borrador." else facts.joinToString(
                        " · "
                    ),
                    style = MaterialTheme.typography.bodySmall,
                )
                Text(
                    text = "El resumen se guarda en este dispositivo.",
                    style = MaterialTheme.typography.bodySmall,
                )

                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top,
                ) {
                    TextButton(
                        onClick = {
                            pickCvFromDetails(cvPickerLauncher)
                        },
                        enabled = !isReadingCv(readingCv),
                    ) {
                        CvPickerButtonLabel()
                    }
                    TextButton(
                        onClick = {
                            toggleSecondaryAction(onPrimaryAction)
                        },
                        enabled = !isReadingCv(readingCv),
                    ) {
                        DetailsButtonLabel()
                    }
                }
            }
        }
    }
}
