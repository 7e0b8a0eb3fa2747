/*
 * Applies a NativeComponentAction to either a text view or a view group. CLEAR empties the
 * content, HIDE sets INVISIBLE so the view keeps its layout space, and GONE removes it from
 * layout. A null view turns every action into a no-op, while a null action fails at the enum
 * switch.
 */
package com.drabenex.xmediator.core.domain.native_;

import android.view.ViewGroup;
import android.widget.TextView;

import kotlin.NoWhenBranchMatchedException;

public final class NativeComponentActionsKt {
    public static void applyAction(NativeComponentAction nativeComponentAction, TextView textView) {
        // Only CLEAR, HIDE and GONE are handled; any other constant throws
        // NoWhenBranchMatchedException, and both overloads carry the same switch.
        switch (nativeComponentAction) {
            case CLEAR:
                if (textView != null) {
                    // Clearing sets empty text but leaves visibility untouched, so a view hidden
                    // earlier stays hidden.
                    textView.setText("");
                }
                break;
            case HIDE:
                if (textView != null) {
                    textView.setVisibility(4);
                    return;
                }
                break;
            case GONE:
                if (textView != null) {
                    textView.setVisibility(8);
                    return;
                }
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }
    }

    public static void applyAction(NativeComponentAction nativeComponentAction, ViewGroup viewGroup) {
        switch (nativeComponentAction) {
            case CLEAR:
                if (viewGroup != null) {
                    // For a container, clearing drops its child views rather than hiding the
                    // container itself.
                    viewGroup.removeAllViews();
                }
                break;
            case HIDE:
                if (viewGroup != null) {
                    viewGroup.setVisibility(4);
                    return;
                }
                break;
            case GONE:
                if (viewGroup != null) {
                    viewGroup.setVisibility(8);
                    return;
                }
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }
    }
}
