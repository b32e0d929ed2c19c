/*
 * Accessibility delegate that keeps the default node info and then overwrites its content
 * description with a fixed string, which screen readers announce for the host view.
 */
package eus.euskotren.app.features.settings.profile

import android.view.View
import androidx.core.view.AccessibilityDelegateCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat

class ContentDescriptionDelegate(private val description: String) :
	AccessibilityDelegateCompat() {

	override fun onInitializeAccessibilityNodeInfo(
		host: View,
		info: AccessibilityNodeInfoCompat
	) {
		super.onInitializeAccessibilityNodeInfo(
			host,
			info
		)
		info.contentDescription = description
	}
}
