package alert

import androidx.fragment.app.DialogFragment

/** Base of the app's full-screen dialogs. */
open class BaseDialogFragment : DialogFragment()
