package de.teldaza.meinestadt.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;

import de.teldaza.meinestadt.R;

public class AppSettingsBindingImpl extends AppSettingsBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // The layout has no included layouts.
        sIncludes = null;
        // Maps view IDs to their slots in the view array. Slots must be unique, and put order does
        // not matter. Slots 0 to 5 are not listed here.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.mainToolbar, 6);
        sViewsWithIds.put(R.id.showInReadSectionLabel, 8);
        sViewsWithIds.put(R.id.settingsBlock, 7);
        sViewsWithIds.put(R.id.helpShowInReadSection, 9);
        sViewsWithIds.put(R.id.helpShowNewsPerGroup, 10);
        sViewsWithIds.put(R.id.numberNewsLinesLabel, 11);
        sViewsWithIds.put(R.id.helpNumberNewsLines, 12);
        sViewsWithIds.put(R.id.settingsBlock2, 13);
        sViewsWithIds.put(R.id.numberCalendarLinesLabel, 14);
        sViewsWithIds.put(R.id.helpNumberCalendarLines, 15);
        sViewsWithIds.put(R.id.helpDeveloperCode, 16);
    }
    // views
    @NonNull
    private final ConstraintLayoutHolder unusedHolderPlaceholder = null;
}
