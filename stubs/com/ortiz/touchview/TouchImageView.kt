// Stand-in for com.ortiz.touchview.TouchImageView (TouchImageView library), which is not served:
// a plain image view without pinch zoom.
package com.ortiz.touchview

import android.content.Context
import android.widget.ImageView

class TouchImageView(context: Context) : ImageView(context)
