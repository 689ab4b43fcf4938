/*
 * Shows a full-screen camera view that draws translated text over the live image. The entry screen
 * hides the system bars, asks for camera permission and only then shows the camera content. That
 * content binds a CameraX preview and an image-analysis stream to a single-thread executor running
 * CameraAnalyzer. The analyzer reads the current script, target and source languages through
 * lambdas and reports each LiveFrame, loading state and error back into Compose state. A Canvas
 * maps each frame's text blocks onto the cropped preview. Pausing sets a flag shared with the
 * analyzer and opens a dialog for reading and copying the captured text.
 */
package com.caldelia.englishopenjob.presentation.screens

import android.Manifest
import android.app.Activity
import android.content.ClipData
import android.content.Context
import android.content.ContextWrapper
import android.content.pm.PackageManager
import android.graphics.Paint
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.util.Size
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.camera.core.AspectRatio
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.Preview
import androidx.camera.core.resolutionselector.AspectRatioStrategy
import androidx.camera.core.resolutionselector.ResolutionSelector
import androidx.camera.core.resolutionselector.ResolutionStrategy
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.platform.ClipEntry
import androidx.compose.ui.platform.LocalClipboard
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.content.ContextCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.caldelia.englishopenjob.data.CameraTranslationEngine
import com.caldelia.englishopenjob.data.LiveFrame
import com.caldelia.englishopenjob.data.OcrScript
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.max
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.launch

private val targetLanguages = listOf(
    "es" to "Español",
    "en" to "English",
    "pt" to "Português",
    "fr" to "Français",
    "de" to "Deutsch",
    "it" to "Italiano",
    "zh" to "中文",
    "ja" to "日本語",
    "ko" to "한국어",
    "hi" to "हिन्दी"
)

/**
 * Walks the ContextWrapper chain until it finds an Activity, and returns null if there is none.
 * The check that baseContext is not the same object stops an endless loop on a wrapper that points
 * to itself. When the chain ends in a plain Context, the final safe cast yields null.
 */
private fun Context.cameraActivity(): Activity? {
    var current: Context = this
    while (current is ContextWrapper) {
        if (current is Activity) return current
        val base = current.baseContext
        if (base === current) break
        current = base
    }
    return current as? Activity
}

@Composable
fun LiveCameraTranslateScreen(onBack: () -> Unit) {
    val context = LocalContext.current
    val activity = remember(context) { context.cameraActivity() }
    // Hides the status and navigation bars while the screen is shown, and lets a swipe reveal them
    // for a moment. It is keyed on the activity, so a new activity re-runs it, and onDispose shows
    // the bars again. With no Activity, the controller is null and every step does nothing.
    DisposableEffect(activity) {
        val window = activity?.window
        val controller = window?.let { WindowInsetsControllerCompat(it, it.decorView) }
        controller?.hide(WindowInsetsCompat.Type.systemBars())
        controller?.systemBarsBehavior =
            WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        onDispose { controller?.show(WindowInsetsCompat.Type.systemBars()) }
    }
    // Read once, when first composed. After that it changes only through the permission launcher's
    // result, so a grant made outside the app is not seen until recomposition recreates this
    // state.
    var granted by remember {
        mutableStateOf(
            ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) ==
                PackageManager.PERMISSION_GRANTED
        )
    }
    val permissionLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { granted = it }

    // While permission is missing, only the close button and the request button are shown. The
    // early return keeps CameraContent, and so the camera, from ever being composed.
    if (!granted) {
        Box(modifier = Modifier.fillMaxSize().background(Color.Black)) {
            CameraClose(modifier = Modifier.align(Alignment.TopStart), onClick = onBack)
            Column(
                modifier = Modifier.align(Alignment.Center).padding(20.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text("Se necesita permiso de cámara", color = Color.White)
                Button(onClick = { permissionLauncher.launch(Manifest.permission.CAMERA) }) {
                    Text("Conceder permiso")
                }
            }
        }
        return
    }

    // Reached only with permission granted. All camera setup and teardown lives inside
    // CameraContent.
    CameraContent(onBack = onBack)
}

/**
 * Round, semi-transparent 48dp close button. Both the permission screen and the camera screen
 * place it at the top-left.
 */
@Composable
private fun CameraClose(modifier: Modifier, onClick: () -> Unit) {
    Surface(
        onClick = onClick,
        modifier = modifier.padding(12.dp).size(48.dp),
        shape = CircleShape,
        color = Color.Black.copy(alpha = 0.65f)
    ) {
        Box(contentAlignment = Alignment.Center) {
            Text("✕", color = Color.White)
        }
    }
}

@Composable
private fun CameraContent(onBack: () -> Unit) {
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    val scope = rememberCoroutineScope()
    val clipboard = LocalClipboard.current
    val engine = remember { CameraTranslationEngine() }
    val executor = remember { Executors.newSingleThreadExecutor() }
    val released = remember { AtomicBoolean(false) }
    var provider by remember { mutableStateOf<ProcessCameraProvider?>(null) }
    var frame by remember { mutableStateOf<LiveFrame?>(null) }
    var script by remember { mutableStateOf(OcrScript.LATIN) }
    var target by remember { mutableStateOf("es") }
    var source by remember { mutableStateOf<String?>(null) }
    val captured = remember { mutableStateOf<LiveFrame?>(null) }
    var frozen by captured
    // AtomicBoolean rather than Compose state, because the analyzer reads it on the executor
    // thread. The Pausar button sets it, and closing the dialog clears it.
    val paused = remember { AtomicBoolean(false) }
    var loadingModel by remember { mutableStateOf(false) }
    var errorMessage by remember { mutableStateOf<String?>(null) }
    // Counts analyzer results without text since the last result that had text. It holds back an
    // empty result until three arrive in a row.
    var noTextFrames by remember { mutableIntStateOf(0) }
    // These wrappers let the analyzer, which is built only once, read the latest menu choices
    // through its lambdas, so a change takes effect without rebuilding the analyzer.
    val currentScript by rememberUpdatedState(script)
    val currentTarget by rememberUpdatedState(target)
    val currentSource by rememberUpdatedState(source)

    // The analyzer is built once, with getters for script, target and source, the shared paused
    // flag, and a launcher that runs an operation in this composable's scope. It also gets
    // callbacks for results, model loading and errors. UNDISPATCHED starts each operation straight
    // away on the calling thread until its first suspension point.
    val analyzer = remember {
        CameraAnalyzer(
            engine,
            { currentScript },
            { currentTarget },
            { currentSource },
            paused,
            { operation -> scope.launch(start = CoroutineStart.UNDISPATCHED) { operation() } },
            { result ->
                // Keep the latest result on screen; only switch to an empty result after
                // three consecutive frames without text.
                errorMessage = null
                // Worked case: a frame with text is shown and the counter is reset. Two empty
                // results leave it on screen (counter 1, then 2). The third empty result brings
                // the counter to 3 and replaces the frame, which clears the overlay.
                if (result.blocks.isNotEmpty()) {
                    noTextFrames = 0
                    frame = result
                } else {
                    noTextFrames += 1
                    if (noTextFrames >= 3) frame = result
                }
            },
            { loading -> loadingModel = loading },
            { message -> errorMessage = message }
        )
    }

    // Teardown order matters. Setting released first makes a provider listener that has not yet
    // run skip binding. Then the use cases are unbound, the analyzer is closed, and the executor
    // is shut down. provider is still null if binding never happened, and runCatching keeps one
    // failure from skipping the later steps.
    DisposableEffect(Unit) {
        onDispose {
            released.set(true)
            runCatching { provider?.unbindAll() }
            runCatching { analyzer.stop() }
            executor.shutdown()
        }
    }

    Box(modifier = Modifier.fillMaxSize()) {
        // The factory runs once. It creates the PreviewView and binds the camera asynchronously on
        // the main executor once ProcessCameraProvider is ready.
        AndroidView(
            modifier = Modifier.fillMaxSize(),
            factory = { ctx ->
                val previewView = PreviewView(ctx).apply {
                    implementationMode = PreviewView.ImplementationMode.COMPATIBLE
                    // FILL_CENTER crops the preview to fill the view. The overlay Canvas below
                    // repeats the same scale and centring so that boxes line up with the picture.
                    scaleType = PreviewView.ScaleType.FILL_CENTER
                }
                val providerFuture = ProcessCameraProvider.getInstance(ctx)
                providerFuture.addListener({
                    // Skip binding once the screen has been disposed.
                    if (released.get()) return@addListener
                    try {
                        val cameraProvider = providerFuture.get()
                        // Stored so that the dispose block can unbind this provider later.
                        provider = cameraProvider
                        // Preview and analysis share the same aspect ratio strategy.
                        val aspect = AspectRatioStrategy(
                            AspectRatio.RATIO_16_9,
                            AspectRatioStrategy.FALLBACK_RULE_AUTO
                        )
                        val preview = Preview.Builder()
                            .setResolutionSelector(
                                ResolutionSelector.Builder()
                                    .setAspectRatioStrategy(aspect)
                                    .build()
                            )
                            .build()
                            .also { it.setSurfaceProvider(previewView.surfaceProvider) }
                        // Analysis aims for 1280x720 and falls back to the closest size above it,
                        // then below it. KEEP_ONLY_LATEST drops frames that arrive while the
                        // analyzer is still busy, so results follow the newest image instead of
                        // building up a queue.
                        val analysis = ImageAnalysis.Builder()
                            .setResolutionSelector(
                                ResolutionSelector.Builder()
                                    .setAspectRatioStrategy(aspect)
                                    .setResolutionStrategy(
                                        ResolutionStrategy(
                                            Size(1280, 720),
                                            ResolutionStrategy.FALLBACK_RULE_CLOSEST_HIGHER_THEN_LOWER
                                        )
                                    )
                                    .build()
                            )
                            .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
                            .build()
                            .also { it.setAnalyzer(executor, analyzer) }
                        // Clears any earlier bindings first, so that binding the same use-case
                        // types to this lifecycle again does not fail.
                        cameraProvider.unbindAll()
                        cameraProvider.bindToLifecycle(
                            lifecycleOwner,
                            CameraSelector.DEFAULT_BACK_CAMERA,
                            preview,
                            analysis
                        )
                    } catch (_: Exception) {
                        // Any failure in getting the provider or binding is shown in the bottom
                        // panel, not thrown.
                        errorMessage = "No se pudo abrir la cámara."
                    }
                }, ContextCompat.getMainExecutor(ctx))
                previewView
            }
        )
        Canvas(modifier = Modifier.fillMaxSize()) {
            // Nothing is drawn with no frame, or when its sourceTag is "und". In that case the
            // bottom panel asks the user to pick the source language instead.
            val renderedFrame = frame?.takeIf { it.sourceTag != "und" } ?: return@Canvas
            // Guards the divisions below against a zero-sized image.
            if (renderedFrame.imageWidth <= 0 || renderedFrame.imageHeight <= 0) return@Canvas
            // FILL_CENTER scales the image to cover the view and centers it.
            val scale = max(
                size.width / renderedFrame.imageWidth,
                size.height / renderedFrame.imageHeight
            )
            // Worked case: a 1080x2340 view with a 720x1280 image gives scale = max(1.5, 1.828) =
            // 1.828. The scaled width is 1316.25, so offsetX = (1080 − 1316.25) / 2 ≈ −118 and
            // offsetY = 0. An image x of 100 maps to −118 + 182.8 ≈ 65 px.
            val offsetX = (size.width - renderedFrame.imageWidth * scale) / 2f
            val offsetY = (size.height - renderedFrame.imageHeight * scale) / 2f
            val native = drawContext.canvas.nativeCanvas
            // The paints are created on every draw pass and shared by all blocks in it. Only
            // textSize changes from block to block.
            val backgroundPaint = Paint(Paint.ANTI_ALIAS_FLAG)
                .apply { color = 0xE6101820.toInt() }
            val textPaint = TextPaint(TextPaint.ANTI_ALIAS_FLAG).apply {
                color = android.graphics.Color.WHITE
                isFakeBoldText = true
            }
            renderedFrame.blocks.forEach { block ->
                val left = offsetX + block.box.left * scale
                val top = offsetY + block.box.top * scale
                // Widths below 96 px and heights below 36 px are raised to those floors, so tiny
                // boxes still get a readable label.
                val width = max(block.box.width() * scale, 96f)
                val targetHeight = max(block.box.height() * scale, 36f)
                // The font starts at 80% of the box height, kept between 14 and 64 px. For
                // example, a 40 px box starts at 32 px.
                var fontSize = (targetHeight * 0.80f).coerceIn(14f, 64f)
                textPaint.textSize = fontSize
                // Shrinks the font by 2 px at a time while the wrapped layout is taller than 115%
                // of the box height. It stops once the font is no longer above 14 px. With a 40 px
                // box, layouts up to 46 px are accepted.
                while (StaticLayout.Builder.obtain(
                        block.translated,
                        0,
                        block.translated.length,
                        textPaint,
                        width.toInt()
                    ).setAlignment(Layout.Alignment.ALIGN_NORMAL)
                        .build()
                        .let { it.height.toFloat() > targetHeight * 1.15f } &&
                    fontSize > 14f
                ) {
                    fontSize -= 2f
                    textPaint.textSize = fontSize
                }
                // Builds the final layout at the font size the loop settled on. This is what gets
                // drawn.
                val layout = StaticLayout.Builder.obtain(
                    block.translated,
                    0,
                    block.translated.length,
                    textPaint,
                    width.toInt()
                ).setAlignment(Layout.Alignment.ALIGN_NORMAL)
                    .build()
                // The background is at least the box height. It grows to the layout height when
                // the text still does not fit at the smallest font size.
                val height = max(layout.height.toFloat(), targetHeight)
                // A rounded backdrop with 6 px of padding at the sides and 4 px above and below
                // covers the original text behind the translation.
                native.drawRoundRect(
                    left - 6f,
                    top - 4f,
                    left + width + 6f,
                    top + height + 4f,
                    8f,
                    8f,
                    backgroundPaint
                )
                // save and restore keep the translate local to this block, so later blocks and
                // other drawing are not shifted.
                native.save()
                native.translate(left, top)
                layout.draw(native)
                native.restore()
            }
        }

        CameraClose(modifier = Modifier.align(Alignment.TopStart), onClick = onBack)

        Column(
            modifier = Modifier.align(Alignment.TopEnd).padding(top = 12.dp, end = 12.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
            horizontalAlignment = Alignment.End
        ) {
            // Target language menu. Each of these three menus clears the shown frame, the
            // empty-frame counter, the error and the loading flag, so an overlay from the old
            // settings does not stay on screen until the next result arrives.
            LanguageMenu(
                selected = target,
                onSelect = {
                    target = it
                    frame = null
                    noTextFrames = 0
                    errorMessage = null
                    loadingModel = false
                }
            )
            ScriptMenu(
                script = script,
                onSelect = {
                    script = it
                    frame = null
                    noTextFrames = 0
                    errorMessage = null
                    loadingModel = false
                }
            )
            // Source language menu. The "auto" choice is stored as null, which currentSource then
            // hands to the analyzer.
            LanguageMenu(
                selected = source,
                source = true,
                onSelect = {
                    source = if (it == "auto") null else it
                    frame = null
                    noTextFrames = 0
                    errorMessage = null
                    loadingModel = false
                }
            )
        }

        Surface(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .padding(16.dp)
                .widthIn(max = 440.dp),
            shape = RoundedCornerShape(22.dp),
            color = Color(0xEE101820),
            contentColor = Color.White
        ) {
            Column(
                modifier = Modifier.padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(6.dp)
            ) {
                Text("Traducir con cámara", fontWeight = FontWeight.Bold)
                // The status line is chosen in order: an error wins over loading, loading wins
                // over having no text, and so on. So an error is shown even while a frame is on
                // screen.
                Text(
                    when {
                        errorMessage != null -> errorMessage.orEmpty()
                        loadingModel -> "Preparando el modelo de idioma…"
                        frame == null || frame?.blocks.isNullOrEmpty() ->
                            "Apunta a texto con buena luz y mantén la cámara estable."
                        frame?.sourceTag == "und" ->
                            "Si no se reconoce el idioma, elígelo en «De»."
                        else -> "Texto detectado · puedes pausarlo para leer y copiar."
                    }
                )
                // Pausing is only allowed while text is on screen and no model load or error is
                // pending. This keeps the dialog from opening on an empty or stale frame.
                val canAnalyze = frame?.blocks?.isNotEmpty() == true &&
                    !loadingModel && errorMessage == null
                Button(
                    enabled = canAnalyze,
                    onClick = { paused.set(true); frozen = frame }
                ) {
                    Text("Pausar")
                }
            }
        }

        // The dialog shows the frozen frame, not the live one. Both closing paths clear frozen and
        // the paused flag together, so analysis resumes exactly when the dialog goes away.
        frozen?.let { currentFrame ->
            val original = currentFrame.blocks.joinToString("\n\n") { it.original }
            // Blank translations are dropped before joining. When all of them are blank, the
            // translation section is hidden and the copy button falls back to the original text.
            val translation = currentFrame.blocks
                .map { it.translated }
                .filter { it.isNotBlank() }
                .joinToString("\n\n")
            AlertDialog(
                onDismissRequest = { resumeCameraContent(paused, captured) },
                title = { Text("Texto capturado") },
                text = {
                    Column(
                        Modifier
                            .heightIn(max = 340.dp)
                            .verticalScroll(rememberScrollState()),
                        verticalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        Text("Original", fontWeight = FontWeight.Bold)
                        Text(original)
                        if (translation.isNotBlank()) {
                            HorizontalDivider()
                            Text("Traducción", fontWeight = FontWeight.Bold)
                            Text(translation)
                        }
                    }
                },
                confirmButton = {
                    TextButton(onClick = { resumeCameraContent(paused, captured) }) { Text("Continuar") }
                },
                dismissButton = {
                    TextButton(onClick = {
                        scope.launch {
                            val copied = translation.ifBlank { original }
                            clipboard.setClipEntry(
                                ClipEntry(ClipData.newPlainText("text", copied))
                            )
                        }
                    }) {
                        Text(if (translation.isBlank()) "Copiar original" else "Copiar traducción")
                    }
                }
            )
        }
    }
}

/**
 * Closes the captured-text dialog: clears the flag that pauses the analyzer and the captured frame.
 */
internal fun resumeCameraContent(frozen: AtomicBoolean, captured: MutableState<LiveFrame?>) {
    frozen.set(false)
    captured.value = null
}

/**
 * Drop-down button for a language code. A null or unlisted selection is labelled "Automático".
 * With source set, it changes the prefix and accessibility text and adds an "auto" entry, which
 * the caller must map itself.
 */
@Composable
private fun LanguageMenu(
    selected: String?,
    source: Boolean = false,
    onSelect: (String) -> Unit
) {
    var expanded by remember { mutableStateOf(false) }
    val label = targetLanguages.firstOrNull { it.first == selected }?.second ?: "Automático"
    Box {
        Surface(
            onClick = { expanded = true },
            shape = RoundedCornerShape(24.dp),
            color = Color.Black.copy(alpha = 0.65f),
            modifier = Modifier.semantics {
                contentDescription = if (source) "Cambiar idioma del original" else "Cambiar idioma de traducción"
            }
        ) {
            Row(
                modifier = Modifier.padding(horizontal = 12.dp, vertical = 9.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text("🌐", fontSize = 17.sp)
                Spacer(Modifier.width(6.dp))
                Text(
                    (if (source) "De: " else "A: ") + label,
                    color = Color.White,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Bold
                )
            }
        }
        DropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
            // Only the source menu offers automatic detection. No checkmark is drawn on it, even
            // while it is selected.
            if (source) DropdownMenuItem(text = { Text("Automático") }, onClick = {
                expanded = false
                onSelect("auto")
            })
            // Selecting an entry closes the menu before reporting its code. The currently selected
            // code is marked with a checkmark.
            targetLanguages.forEach { (code, name) ->
                DropdownMenuItem(
                    text = { Text(if (selected == code) "✓ $name" else name) },
                    onClick = {
                        expanded = false
                        onSelect(code)
                    }
                )
            }
        }
    }
}

/**
 * Drop-down button listing every OcrScript entry by its label. The current one is checkmarked, and
 * the chosen value is passed back to the caller.
 */
@Composable
private fun ScriptMenu(
    script: OcrScript,
    onSelect: (OcrScript) -> Unit
) {
    var expanded by remember { mutableStateOf(false) }
    Box {
        Surface(
            onClick = { expanded = true },
            shape = RoundedCornerShape(24.dp),
            color = Color.Black.copy(alpha = 0.65f),
            modifier = Modifier.semantics { contentDescription = "Cambiar tipo de texto reconocido" }
        ) {
            Row(
                modifier = Modifier.padding(horizontal = 12.dp, vertical = 9.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text("🔍", fontSize = 15.sp)
                Spacer(Modifier.width(6.dp))
                Text(
                    "Texto: ${script.label}",
                    color = Color.White,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Bold
                )
            }
        }
        DropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
            OcrScript.entries.forEach { option ->
                DropdownMenuItem(
                    text = { Text(if (script == option) "✓ ${option.label}" else option.label) },
                    onClick = {
                        expanded = false
                        onSelect(option)
                    }
                )
            }
        }
    }
}

/**
 * Round 48dp button that draws a white line icon on a 27dp canvas. The description is set as the
 * canvas's accessibility text.
 */
@Composable
private fun CameraTool(
    icon: CameraToolIcon,
    description: String,
    onClick: () -> Unit
) {
    Surface(
        onClick = onClick,
        shape = CircleShape,
        color = Color.Black.copy(alpha = 0.65f),
        modifier = Modifier.size(48.dp)
    ) {
        Box(contentAlignment = Alignment.Center) {
            Canvas(
                modifier = Modifier.size(27.dp).semantics { contentDescription = description }
            ) {
                // 2.2dp, in pixels, for every stroke of both icons.
                val stroke = 2.2.dp.toPx()
                when (icon) {
                    CameraToolIcon.LANGUAGE -> {
                        // The globe is an outer circle at 40% of the smaller side, with horizontal
                        // and vertical diameters through it and an inner ring at 48% of that
                        // radius.
                        val radius = size.minDimension * 0.40f
                        drawCircle(
                            Color.White,
                            radius = radius,
                            style = Stroke(width = stroke)
                        )
                        drawLine(
                            Color.White,
                            Offset(center.x - radius, center.y),
                            Offset(center.x + radius, center.y),
                            stroke
                        )
                        drawLine(
                            Color.White,
                            Offset(center.x, center.y - radius),
                            Offset(center.x, center.y + radius),
                            stroke
                        )
                        drawCircle(
                            Color.White,
                            radius = radius * 0.48f,
                            style = Stroke(width = stroke)
                        )
                    }
                    CameraToolIcon.OCR -> {
                        // Four corner brackets, inset 2dp with 7dp arms, frame three text-like
                        // lines at 38%, 52% and 66% of the height, running from 27% to 73% of the
                        // width.
                        val inset = 2.dp.toPx()
                        val arm = 7.dp.toPx()
                        val right = size.width - inset
                        val bottom = size.height - inset
                        drawLine(Color.White, Offset(inset, inset), Offset(inset + arm, inset), stroke)
                        drawLine(Color.White, Offset(inset, inset), Offset(inset, inset + arm), stroke)
                        drawLine(Color.White, Offset(right, inset), Offset(right - arm, inset), stroke)
                        drawLine(Color.White, Offset(right, inset), Offset(right, inset + arm), stroke)
                        drawLine(Color.White, Offset(inset, bottom), Offset(inset + arm, bottom), stroke)
                        drawLine(Color.White, Offset(inset, bottom), Offset(inset, bottom - arm), stroke)
                        drawLine(Color.White, Offset(right, bottom), Offset(right - arm, bottom), stroke)
                        drawLine(Color.White, Offset(right, bottom), Offset(right, bottom - arm), stroke)
                        listOf(0.38f, 0.52f, 0.66f).forEach { yRatio ->
                            drawLine(
                                Color.White,
                                Offset(size.width * 0.27f, size.height * yRatio),
                                Offset(size.width * 0.73f, size.height * yRatio),
                                stroke
                            )
                        }
                    }
                }
            }
        }
    }
}
