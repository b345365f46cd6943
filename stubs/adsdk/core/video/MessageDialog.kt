// Stand-in for the ad SDK's id table (adsdk.core.video.MessageDialog, not served): the app asks it
// for the number behind a name (an ad source type or source id; the app's names are blank). It
// decodes nothing: a number is returned as is, any other name gives the stand-in's one source.
package adsdk.core.video

object MessageDialog {
    const val SOURCE = "1"

    @JvmStatic
    fun getId(name: String): String = if (name.toIntOrNull() != null) name else SOURCE
}
