package it.synonor.cyrotor

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.io.FileOutputStream

/**
 * The program's start (README: `mvn -q test -Pstart`): starts the stand-in servers, boots the
 * manifest's launcher as Android would, follows the activities it starts, taps the texts given in
 * -Dstart.tap (comma-separated, in order), prints the texts on the screen and writes
 * target/start.png. The app's preferences are kept in target/start-state between runs, as a
 * device keeps them.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start {
    private val state = File("target/start-state")

    @Test
    fun start() {
        Stubs.install()
        val app = RuntimeEnvironment.getApplication()
        val prefs = File(app.dataDir, "shared_prefs").apply { mkdirs() }
        state.listFiles()?.forEach { it.copyTo(File(prefs, it.name), true) }
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val type = Class.forName(launcher.component!!.className).asSubclass(Activity::class.java)
        var activity = follow(Robolectric.buildActivity(type, launcher).setup().get())
        for (text in System.getProperty("start.tap", "").split(',').filter { it.isNotBlank() }) {
            val view = find(activity.window.decorView, text) ?: error("nothing shows \"$text\"")
            view.performClick()
            shadowOf(android.os.Looper.getMainLooper()).idle()
            activity = follow(activity)
        }
        println("== ${activity.javaClass.name}")
        texts(activity.window.decorView).forEach { println(it) }
        val root = activity.window.decorView.rootView
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        FileOutputStream("target/start.png").use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        shadowOf(android.os.Looper.getMainLooper()).idle()
        state.mkdirs()
        prefs.listFiles()?.forEach { it.copyTo(File(state, it.name), true) }
    }

    /** The activity on screen after [activity]: the one it started, when it started one. */
    private fun follow(activity: Activity): Activity {
        var current = activity
        while (true) {
            val next: Intent = shadowOf(current).nextStartedActivity ?: return current
            val type = Class.forName(next.component!!.className).asSubclass(Activity::class.java)
            current = Robolectric.buildActivity(type, next).setup().get()
        }
    }

    private fun find(view: View, text: String): View? {
        if (view.isShown && view is TextView && view.text.toString() == text) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) find(view.getChildAt(i), text)?.let { return it }
        return null
    }

    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
