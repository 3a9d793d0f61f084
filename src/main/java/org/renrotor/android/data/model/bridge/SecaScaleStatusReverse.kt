/*
 * Holds a value as text, plus a flag saying whether that value is final.
 */
package org.renrotor.android.data.model.bridge

class SecaScaleStatusReverse(
        internal var isFinalValue: Boolean,
        internal var value: String
)
