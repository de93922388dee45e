/*
 * Wraps SettingFragment.updateThemeColor as an (Int) -> Any? function value and forwards each call
 * to the receiver.
 */
package dev.torderix.memo.fragments

import kotlin.jvm.internal.FunctionReferenceImpl

internal class UpdateThemeColorReference(receiver: Any?) : FunctionReferenceImpl(1, receiver, SettingFragment::class.java, "updateThemeColor", "updateThemeColor(I)V", 0), (Int) -> Any? {
    override fun invoke(color: Int) {
        (receiver as SettingFragment).updateThemeColor(color)
    }
}
