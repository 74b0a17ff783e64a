/*
 * Holds two fonts loaded from assets, with key 0 for regular and key 1 for bold. Each getInstance
 * call builds a new instance and reloads both fonts. getInstance must run before getTypeface,
 * since getTypeface reads the lateinit map.
 */
package app.certificate

import android.content.Context
import android.content.res.AssetManager
import android.graphics.Typeface
import java.util.HashMap

class TypefaceCache
{
    // Any key other than 0 or 1 returns null.
    fun getTypeface(asset: Int): Typeface? {
        if (fonts.containsKey(asset)) {
            return fonts[asset]
        }
        var typeface: Typeface? = null
        try {
            typeface = fonts[asset]
        } catch (e: Exception) {
        }
        return typeface
    }

    companion object {
        private lateinit var instance: TypefaceCache
        private lateinit var fonts: MutableMap<Int, Typeface>

        fun getInstance(context: Context): TypefaceCache {
            val assets = context.assets
            loadFonts(assets)
            return instance
        }

        private fun loadFonts(manager: AssetManager) {
            instance = TypefaceCache()

            fonts = HashMap()

            fonts[0] = Typeface.createFromAsset(manager, "TitilliumWeb-Regular.ttf")
            fonts[1] = Typeface.createFromAsset(manager, "TitilliumWeb-Bold.ttf")
        }
    }
}
