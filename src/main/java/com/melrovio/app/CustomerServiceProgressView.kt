package com.melrovio.app

import android.content.Context
import android.util.AttributeSet
import android.widget.ProgressBar

/**
 * The customer-service page's load progress, a horizontal bar.
 */
class CustomerServiceProgressView(context: Context, attrs: AttributeSet?) :
    ProgressBar(context, attrs, android.R.attr.progressBarStyleHorizontal)
