/*
 * Hosts the Compose UI, takes three view models from the application container's factories,
 * creates a voice controller, and routes deep links and backup files to those view models. An
 * export goes from vm.export into pendingExport, and then a create-document picker writes that
 * JSON on the IO dispatcher. An import reads the picked file into pendingImport, which shows a
 * confirmation dialog before vm.import replaces progress. Payment and referral links are handled
 * both in onCreate and in onNewIntent, and lifecycle callbacks pause, resynchronize or release the
 * view models and voice controller.
 */
package com.caldelia.englishopenjob

import android.content.Intent
import android.os.Build
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.caldelia.englishopenjob.data.AndroidVoiceController
import com.caldelia.englishopenjob.presentation.AccountViewModel
import com.caldelia.englishopenjob.presentation.EnglishOpenJobApp
import com.caldelia.englishopenjob.presentation.GameViewModel
import com.caldelia.englishopenjob.presentation.LearningViewModel
import com.caldelia.englishopenjob.presentation.Screen
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MainActivity : ComponentActivity() {
    internal lateinit var vm: LearningViewModel
    private lateinit var accountVm: AccountViewModel
    private lateinit var gameVm: GameViewModel
    private lateinit var voice: AndroidVoiceController
    /**
     * Holds the JSON between vm.export's callback and the picker result, and is cleared before
     * writing so an earlier export is not written again.
     */
    private var pendingExport: String? = null
    /**
     * Backed by Compose state, so assigning it from the read coroutine recomposes setContent and
     * shows the dialog; null means no dialog is shown.
     */
    private var pendingImport: String? by mutableStateOf(null)
    private val exportFile = registerForActivityResult(ActivityResultContracts.CreateDocument("application/json")) { uri ->
        val json = pendingExport
        pendingExport = null
        // A cancelled picker returns a null uri, and nothing is written.
        if (uri != null && json != null) lifecycleScope.launch {
            try {
                withContext(Dispatchers.IO) {
                    (contentResolver.openOutputStream(uri) ?: error("No se pudo abrir el archivo.")).bufferedWriter(Charsets.UTF_8).use { it.write(json) }
                }
                vm.notify("Respaldo guardado.")
            } catch (e: Exception) {
                vm.notify("No se pudo guardar el archivo.")
            }
        }
    }
    private val importFile = registerForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        if (uri != null) lifecycleScope.launch {
            try {
                pendingImport = withContext(Dispatchers.IO) {
                    (contentResolver.openInputStream(uri) ?: error("No se pudo abrir el respaldo.")).bufferedReader(Charsets.UTF_8).use { reader ->
                        val buffer = StringBuilder()
                        // Reads in chunks so the size limit is checked as data arrives, and an
                        // oversized file fails before it is read to its end.
                        val chunk = CharArray(8192)
                        // The loop stops once read returns -1 at end of stream.
                        do {
                            val count = reader.read(chunk)
                            if (count > 0) {
                                buffer.appendRange(chunk, 0, count)
                                // Rejects backups longer than 3,000,000 characters
                                require(buffer.length <= 3_000_000) { "El respaldo es demasiado grande." }
                            }
                        } while (count > 0)
                        buffer.toString()
                    }
                }
            } catch (e: Exception) {
                // A failed require reaches this line, so its message is shown, and pendingImport
                // keeps its previous value.
                vm.notify(e.message ?: "No se pudo leer el respaldo.")
            }
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On Android 12 and later, removes the splash screen as soon as its exit animation would
        // start.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) splashScreen.setOnExitAnimationListener { it.remove() }
        val app = application as EnglishOpenJobApplication
        vm = ViewModelProvider(this, app.container.viewModelFactory)[LearningViewModel::class.java]
        accountVm = ViewModelProvider(this, app.container.accountViewModelFactory)[AccountViewModel::class.java]
        gameVm = ViewModelProvider(this, app.container.gameViewModelFactory)[GameViewModel::class.java]
        // The launching intent may itself be a deep link, so it is handled only after the view
        // models these handlers use have been assigned.
        paymentReturn(intent)
        referralReturn(intent)
        voice = AndroidVoiceController(this)
        setContent {
            EnglishOpenJobApp(
                vm, voice, accountVm, gameVm,
                onExport = { vm.export { json -> pendingExport = json; exportFile.launch("englishopenjob-progreso.json") } },
                onImport = { importFile.launch(arrayOf("application/json", "text/plain")) }
            )
            pendingImport?.let {
                AlertDialog(
                    onDismissRequest = { pendingImport = null },
                    confirmButton = { TextButton({ pendingImport?.let(vm::import); pendingImport = null }) { Text("Importar") } },
                    dismissButton = { TextButton({ pendingImport = null }) { Text("Cancelar") } },
                    title = { Text("Importar respaldo") },
                    text = { Text("Esto reemplazará tu progreso actual.") }
                )
            }
        }
    }

    override fun onPause() {
        gameVm.pause()
        voice.stop()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // The isInitialized checks skip these calls if onCreate has not yet assigned the fields.
        if (::accountVm.isInitialized) accountVm.revalidate()
        if (::vm.isInitialized) vm.synchronize()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Stores the new intent so that later calls to getIntent return the most recent deep link.
        setIntent(intent)
        paymentReturn(intent)
        referralReturn(intent)
    }

    private fun paymentReturn(intent: Intent) {
        val data = intent.data ?: return
        if (data.scheme != "englishopenjob" || data.host != "billing") return
        // The id comes from session_id, falling back to subscription_id and then preapproval_id,
        // and any of these values may be null.
        accountVm.paymentReturn(
            data.getQueryParameter("payment"),
            data.getQueryParameter("session_id") ?: data.getQueryParameter("subscription_id") ?: data.getQueryParameter("preapproval_id"),
            data.getQueryParameter("payment_reference")
        )
    }

    private fun referralReturn(intent: Intent) {
        val data = intent.data ?: return
        if (data.scheme != "englishopenjob" || data.host != "referidos") return
        val code = data.getQueryParameter("referral") ?: return
        // Navigates to the account screen only when remember returns true for the code.
        if ((application as EnglishOpenJobApplication).container.referrals.remember(code)) vm.navigate(Screen.ACCOUNT)
    }

    override fun onDestroy() {
        // Releases the controller created in onCreate before the activity is torn down.
        voice.release()
        super.onDestroy()
    }
}
