package com.telmelix.imok

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

// Shared, capture-free composable lambdas used by the MainActivity screens.
object `ComposableSingletons$MainActivityKt` {
    /**
     * Each value is built once when the object loads and is reused, so callers get the same lambda
     * instance on every recomposition. That only holds while a body captures nothing; reading a
     * local or parameter here would need a lambda built at the call site instead.
     */
    internal val lambda_1: @Composable () -> Unit = {
        ComposableSingletonsMainActivityKt1()
    }

    /**
     * The suffix of the called function does not track the lambda number: lambda_2 calls Kt12 and
     * lambda_10 calls Kt2. Go by the call, not the name, when matching a lambda to its content.
     */
    internal val lambda_2: @Composable () -> Unit = {
        ComposableSingletonsMainActivityKt12()
    }

    /**
     * A RowScope receiver means the lambda only fits a slot that supplies RowScope, and its body
     * may use row-only modifiers. Changing the receiver type breaks every caller that passes it to
     * such a slot.
     */
    internal val lambda_3: @Composable RowScope.() -> Unit = {
        ComposableSingletonsMainActivityKt23()
    }

    internal val lambda_4: @Composable RowScope.() -> Unit = {
        ComposableSingletonsMainActivityKt34()
    }

    internal val lambda_5: @Composable RowScope.() -> Unit = {
        ComposableSingletonsMainActivityKt44()
    }

    internal val lambda_6: @Composable () -> Unit = {
        ComposableSingletonsMainActivityKt45()
    }

    internal val lambda_7: @Composable () -> Unit = {
        ComposableSingletonsMainActivityKt46()
    }

    internal val lambda_8: @Composable RowScope.() -> Unit = {
        ComposableSingletonsMainActivityKt47()
    }

    internal val lambda_9: @Composable RowScope.() -> Unit = {
        ComposableSingletonsMainActivityKt48()
    }

    internal val lambda_10: @Composable RowScope.() -> Unit = {
        ComposableSingletonsMainActivityKt2()
    }

    internal val lambda_11: @Composable RowScope.() -> Unit = {
        ComposableSingletonsMainActivityKt3()
    }

    /**
     * The ColumnScope receiver limits this lambda to column slots, so it cannot be passed where
     * RowScope or no receiver is expected.
     */
    internal val lambda_12: @Composable ColumnScope.() -> Unit = {
        ComposableSingletonsMainActivityKt4()
    }

    internal val lambda_13: @Composable () -> Unit = {
        ComposableSingletonsMainActivityKt5()
    }

    /**
     * An AnimatedVisibilityScope receiver lets the content use enter and exit animation modifiers,
     * but it must be passed as the content of an AnimatedVisibility call.
     */
    internal val lambda_14: @Composable AnimatedVisibilityScope.() -> Unit = {
        ComposableSingletonsMainActivityKt6()
    }

    internal val lambda_15: @Composable AnimatedVisibilityScope.() -> Unit = {
        ComposableSingletonsMainActivityKt7()
    }

    internal val lambda_16: @Composable RowScope.() -> Unit = {
        ComposableSingletonsMainActivityKt8()
    }

    /**
     * Calls the Kt9 close label, which draws localized text in Gold.
     */
    internal val lambda_17: @Composable RowScope.() -> Unit = {
        ComposableSingletonsMainActivityKt9()
    }

    internal val lambda_18: @Composable () -> Unit = {
        ComposableSingletonsMainActivityKt10()
    }

    internal val lambda_19: @Composable () -> Unit = {
        ComposableSingletonsMainActivityKt11()
    }

    internal val lambda_20: @Composable () -> Unit = {
        ComposableSingletonsMainActivityKt13()
    }

    internal val lambda_21: @Composable () -> Unit = {
        ComposableSingletonsMainActivityKt14()
    }

    internal val lambda_22: @Composable () -> Unit = {
        ComposableSingletonsMainActivityKt15()
    }

    internal val lambda_23: @Composable RowScope.() -> Unit = {
        ComposableSingletonsMainActivityKt16()
    }

    internal val lambda_24: @Composable () -> Unit = {
        ComposableSingletonsMainActivityKt17()
    }

    internal val lambda_25: @Composable ColumnScope.() -> Unit = {
        ComposableSingletonsMainActivityKt18()
    }

    /**
     * A LazyItemScope receiver ties this lambda to an item slot of a lazy list, where item-level
     * modifiers such as fill-parent sizing are available.
     */
    internal val lambda_26: @Composable LazyItemScope.() -> Unit = {
        ComposableSingletonsMainActivityKt19()
    }

    internal val lambda_27: @Composable RowScope.() -> Unit = {
        ComposableSingletonsMainActivityKt20()
    }

    internal val lambda_28: @Composable RowScope.() -> Unit = {
        ComposableSingletonsMainActivityKt21()
    }

    internal val lambda_29: @Composable RowScope.() -> Unit = {
        ComposableSingletonsMainActivityKt22()
    }

    internal val lambda_30: @Composable () -> Unit = {
        ComposableSingletonsMainActivityKt24()
    }

    internal val lambda_31: @Composable RowScope.() -> Unit = {
        ComposableSingletonsMainActivityKt25()
    }

    internal val lambda_32: @Composable () -> Unit = {
        ComposableSingletonsMainActivityKt26()
    }

    internal val lambda_33: @Composable () -> Unit = {
        ComposableSingletonsMainActivityKt27()
    }

    internal val lambda_34: @Composable () -> Unit = {
        ComposableSingletonsMainActivityKt28()
    }

    internal val lambda_35: @Composable () -> Unit = {
        ComposableSingletonsMainActivityKt29()
    }

    internal val lambda_36: @Composable () -> Unit = {
        ComposableSingletonsMainActivityKt30()
    }

    internal val lambda_37: @Composable RowScope.() -> Unit = {
        ComposableSingletonsMainActivityKt31()
    }

    internal val lambda_38: @Composable LazyItemScope.() -> Unit = {
        ComposableSingletonsMainActivityKt32()
    }

    internal val lambda_39: @Composable ColumnScope.() -> Unit = {
        ComposableSingletonsMainActivityKt33()
    }

    internal val lambda_40: @Composable LazyItemScope.() -> Unit = {
        ComposableSingletonsMainActivityKt35()
    }

    internal val lambda_41: @Composable RowScope.() -> Unit = {
        ComposableSingletonsMainActivityKt36()
    }

    internal val lambda_42: @Composable RowScope.() -> Unit = {
        ComposableSingletonsMainActivityKt37()
    }

    internal val lambda_43: @Composable RowScope.() -> Unit = {
        ComposableSingletonsMainActivityKt38()
    }

    internal val lambda_44: @Composable RowScope.() -> Unit = {
        ComposableSingletonsMainActivityKt39()
    }

    internal val lambda_45: @Composable RowScope.() -> Unit = {
        ComposableSingletonsMainActivityKt40()
    }

    internal val lambda_46: @Composable RowScope.() -> Unit = {
        ComposableSingletonsMainActivityKt41()
    }

    internal val lambda_47: @Composable () -> Unit = {
        ComposableSingletonsMainActivityKt42()
    }

    internal val lambda_48: @Composable RowScope.() -> Unit = {
        ComposableSingletonsMainActivityKt43()
    }
}
