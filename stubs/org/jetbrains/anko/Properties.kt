// Stand-in for Anko's SDK property extension TextView.textColor (org.jetbrains.anko, not served).
package org.jetbrains.anko

import android.widget.TextView

var TextView.textColor: Int
    get() = currentTextColor
    set(v) = setTextColor(v)
