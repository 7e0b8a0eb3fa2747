package com.drabenex.xmediator.core.domain.waterfall.actions

import android.app.Activity
import android.app.Application
import java.lang.ref.WeakReference

/** The application and, weakly held, the current activity an adapter is initialized with. */
internal class ActivityContext(val application: Application, val activity: WeakReference<Activity>)
