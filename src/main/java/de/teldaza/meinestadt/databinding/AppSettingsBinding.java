/*
 * Defines the view-binding contract for the app_settings layout: one final field per view that
 * code needs, plus the bound Settings variable read back through getSettings. Each inflate
 * overload inflates R.layout.app_settings through ViewDataBinding.inflateInternal and returns the
 * concrete binding. The bind overloads instead wrap a view that was already inflated from that
 * layout. Storing a new Settings and refreshing the views is left to the subclass's setSettings.
 */
package de.teldaza.meinestadt.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import de.teldaza.meinestadt.R;
import de.teldaza.meinestadt.Settings;

/**
 * Subclasses must pass every view into the constructor already resolved, so all the public view
 * fields are non-null once construction finishes.
 */
public abstract class AppSettingsBinding extends ViewDataBinding {

    @NonNull
    public final EditText developerCode;

    @NonNull
    public final ImageButton helpDeveloperCode;

    @NonNull
    public final ImageButton helpNumberCalendarLines;

    @NonNull
    public final ImageButton helpNumberNewsLines;

    @NonNull
    public final ImageButton helpShowInReadSection;

    @NonNull
    public final ImageButton helpShowNewsPerGroup;

    @NonNull
    public final Toolbar mainToolbar;

    @NonNull
    public final EditText numberCalendarLines;

    @NonNull
    public final TextView numberCalendarLinesLabel;

    @NonNull
    public final EditText numberNewsLines;

    @NonNull
    public final TextView numberNewsLinesLabel;

    @NonNull
    public final LinearLayout settingsBlock;

    @NonNull
    public final LinearLayout settingsBlock2;

    @NonNull
    public final EditText showInReadSection;

    @NonNull
    public final TextView showInReadSectionLabel;

    @NonNull
    public final CheckBox showNewsPerSource;

    @Bindable
    protected Settings mSettings;

    /**
     * Stores the views it is given without checking them; _localFieldCount tells the base class
     * how many observable fields it tracks.
     */
    protected AppSettingsBinding(Object _bindingComponent, View _root, int _localFieldCount,
        EditText developerCode, ImageButton helpDeveloperCode, ImageButton helpNumberCalendarLines,
        ImageButton helpNumberNewsLines, ImageButton helpShowInReadSection,
        ImageButton helpShowNewsPerGroup, Toolbar mainToolbar, EditText numberCalendarLines,
        TextView numberCalendarLinesLabel, EditText numberNewsLines, TextView numberNewsLinesLabel,
        LinearLayout settingsBlock, LinearLayout settingsBlock2, EditText showInReadSection,
        TextView showInReadSectionLabel, CheckBox showNewsPerSource) {
        super(_bindingComponent, _root, _localFieldCount);
        this.developerCode = developerCode;
        this.helpDeveloperCode = helpDeveloperCode;
        this.helpNumberCalendarLines = helpNumberCalendarLines;
        this.helpNumberNewsLines = helpNumberNewsLines;
        this.helpShowInReadSection = helpShowInReadSection;
        this.helpShowNewsPerGroup = helpShowNewsPerGroup;
        this.mainToolbar = mainToolbar;
        this.numberCalendarLines = numberCalendarLines;
        this.numberCalendarLinesLabel = numberCalendarLinesLabel;
        this.numberNewsLines = numberNewsLines;
        this.numberNewsLinesLabel = numberNewsLinesLabel;
        this.settingsBlock = settingsBlock;
        this.settingsBlock2 = settingsBlock2;
        this.showInReadSection = showInReadSection;
        this.showInReadSectionLabel = showInReadSectionLabel;
        this.showNewsPerSource = showNewsPerSource;
    }

    /**
     * Implementations store the value in mSettings and schedule a rebind, so the views update
     * later, not within this call.
     */
    public abstract void setSettings(@Nullable Settings settings);

    @Nullable
    public Settings getSettings() {
        return mSettings;
    }

    /**
     * Same as the four-argument form but uses the default binding component; attachToRoot has the
     * usual LayoutInflater meaning for root.
     */
    @NonNull
    public static AppSettingsBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static AppSettingsBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // inflateInternal inflates app_settings and returns the binding created for the new view
        // tree, typed here as AppSettingsBinding.
        return ViewDataBinding.<AppSettingsBinding>inflateInternal(inflater, R.layout.app_settings,
            root, attachToRoot, component);
    }

    @NonNull
    public static AppSettingsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static AppSettingsBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable Object component) {
        // Inflates with no parent and no attachment, so the caller must add getRoot() to a view
        // hierarchy itself.
        return ViewDataBinding.<AppSettingsBinding>inflateInternal(inflater, R.layout.app_settings,
            null, false, component);
    }

    /**
     * Expects a view that was inflated from app_settings; it uses the default binding component.
     */
    public static AppSettingsBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static AppSettingsBinding bind(@NonNull View view, @Nullable Object component) {
        // The base lookup returns a generic ViewDataBinding for this layout id, so the result is
        // cast to this type.
        return (AppSettingsBinding)bind(component, view, R.layout.app_settings);
    }
}
