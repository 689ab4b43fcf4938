/*
 * Shows the user's referral campaigns with their progress, shares an invite link for each
 * campaign, and redeems a code the user received. Every repository call goes through the local run
 * helper. It launches the call in the composition's coroutine scope, lets only one call run at a
 * time through the busy flag, and shows any failure as the panel message. Campaigns and progress
 * are kept as raw JSON and are reloaded together after each share or claim. While the email is
 * unverified or the user is offline, nothing loads and the controls are hidden.
 */
package com.caldelia.englishopenjob.presentation.screens

import android.content.Intent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.caldelia.englishopenjob.data.ReferralsRepository
import com.caldelia.englishopenjob.domain.model.AccountUser
import java.util.concurrent.CancellationException
import kotlinx.coroutines.launch
import org.json.JSONObject

@Composable
fun ReferralsPanel(
    user: AccountUser,
    referrals: ReferralsRepository,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val pendingCode by referrals.pendingCode.collectAsState()
    // Starts from the current pending code, and the effect keyed on pendingCode overwrites it
    // (including anything typed) whenever that code changes.
    var invitation by remember { mutableStateOf(pendingCode.orEmpty()) }
    var campaigns by remember { mutableStateOf<List<JSONObject>>(emptyList()) }
    var progress by remember { mutableStateOf<JSONObject?>(null) }
    var message by remember { mutableStateOf<String?>(null) }
    var busy by remember { mutableStateOf(false) }
    // Campaigns are fetched before progress; if campaigns throws, progress keeps its old value.
    // Progress stays null until the first full load, which hides the no-campaigns notice.
    suspend fun load() {
        campaigns = referrals.campaigns(user.id)
        progress = referrals.progress(user.id)
    }
    // Runs one action at a time; a failure is shown as the panel message.
    fun run(action: suspend () -> Unit) {
        if (busy) return
        busy = true
        message = null
        scope.launch {
            try {
                action()
            } catch (e: CancellationException) {
                // Cancellation is rethrown so that leaving the composition is not shown to the
                // user as an error.
                throw e
            } catch (e: Exception) {
                message = e.message ?: "No se pudo consultar Referidos. Inténtalo de nuevo."
            } finally {
                // Clearing busy in finally re-enables the buttons even after a failed call.
                busy = false
            }
        }
    }
    LaunchedEffect(pendingCode) { invitation = pendingCode.orEmpty() }
    // Keyed on both flags, so verifying the email or coming back online triggers a load, unless
    // another action is still busy.
    LaunchedEffect(user.emailVerified, user.offline) {
        if (user.emailVerified && !user.offline) run { load() }
    }
    Card(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text("Referidos", style = MaterialTheme.typography.titleLarge)
            if (!user.emailVerified || user.offline) {
                Text(if (user.offline) "Conéctate para consultar tus invitaciones." else "Confirma tu correo para usar Referidos.")
                // Returning from Column here skips the message, the campaigns and the code input.
                return@Column
            }
            message?.let { Text(it) }
            if (busy) LinearProgressIndicator(Modifier.fillMaxWidth())
            if (campaigns.isEmpty() && progress != null) Text("Por ahora no hay campañas abiertas.")
            campaigns.forEach { campaign ->
                val id = campaign.getLong("id")
                // Matches the progress entry by campaignId. With no match or no items array,
                // qualified shows as 0 and the awards line is hidden, e.g. "0 de 5 invitaciones
                // válidas".
                val item = progress?.optJSONArray("items")?.let { array ->
                    (0 until array.length()).mapNotNull(array::optJSONObject).firstOrNull {
                        it.optLong("campaignId") == id
                    }
                }
                Text(campaign.getString("name"), style = MaterialTheme.typography.titleMedium)
                Text(
                    "${item?.optInt("qualified") ?: 0} de ${campaign.getInt("target")} invitaciones válidas" +
                        " · ${campaign.getInt("premiumDays")} días de Premium",
                )
                item?.let { Text("Premios obtenidos: ${it.optInt("awarded")}") }
                Button({
                    run {
                        // The enrollment is fetched on each click. The share chooser opens before
                        // the reload, so a reload failure appears only after the sheet has opened.
                        val value = referrals.enrollment(user.id, id)
                        context.startActivity(Intent.createChooser(Intent(Intent.ACTION_SEND).apply {
                            type = "text/plain"
                            putExtra(Intent.EXTRA_TEXT, value.getString("shareUrl"))
                        }, "Invitar a EnglishOpenJob"))
                        load()
                    }
                }, enabled = !busy) { Text("Copiar invitación") }
            }
            // Codes are limited to 80 characters.
            OutlinedTextField(invitation, {
                invitation = it.take(80)
            }, label = { Text("Código recibido") }, singleLine = true, modifier = Modifier.fillMaxWidth())
            Button({
                // A code that normalize rejects makes the click do nothing, and the same check
                // disables the button.
                ReferralsRepository.normalize(invitation)?.let { code ->
                    run {
                        // referrals.remember is called before the claim, and referrals.clear only
                        // after it returns. A failed claim skips clear and leaves the typed code
                        // in the field.
                        referrals.remember(code)
                        val result = referrals.claim(user.id, code)
                        referrals.clear(code)
                        invitation = ""
                        // A QUALIFIED state means confirmed; any other or missing state means
                        // registered. A failing load then replaces this message.
                        message = if (result.optString("state") == "QUALIFIED") "Invitación confirmada." else "Invitación registrada."
                        load()
                    }
                }
            }, enabled = !busy && ReferralsRepository.normalize(invitation) != null) { Text("Canjear invitación") }
            // Manual refresh, going through the same single-action guard.
            TextButton({ run { load() } }, enabled = !busy) { Text("Actualizar") }
        }
    }
}
