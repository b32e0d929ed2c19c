package eus.euskotren.app.features.settings.profile

import android.view.View
import androidx.core.view.AccessibilityDelegateCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat

class BirthDateAccessibilityDelegate(private val date: String) :
	AccessibilityDelegateCompat() {

	override fun onInitializeAccessibilityNodeInfo(
		host: View,
		info: AccessibilityNodeInfoCompat
	) {
		super.onInitializeAccessibilityNodeInfo(
			host,
			info
		)
		info.contentDescription = date
	}
}
