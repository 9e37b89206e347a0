/*
 * Keeps the app_settings views and a Settings object in sync in both directions. executeBindings
 * pushes the Settings values into three numeric text fields, one free text field and a checkbox.
 * Each edit goes back into Settings through an InverseBindingListener hooked onto that view. A
 * long dirty-flag word ties the parts together: bit 0x1 means the Settings reference changed, and
 * bit 0x2 means a full refresh that also installs the listeners. Every read or write of that word
 * happens under synchronized(this). The constructor calls invalidateAll, so the first binding pass
 * always runs with bit 0x2 set.
 */
package de.teldaza.meinestadt.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.CompoundButtonBindingAdapter;
import androidx.databinding.adapters.TextViewBindingAdapter;

import de.teldaza.meinestadt.BR;
import de.teldaza.meinestadt.R;
import de.teldaza.meinestadt.Settings;

public class AppSettingsBindingImpl extends AppSettingsBinding  {

    /**
     * No included layouts, so mapBindings gets null here.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps view ids to slots in the bindings array for views that have an id but no binding
        // expression, such as the toolbar, labels, help buttons and blocks. Slot 0 (the root) and
        // slots 1 to 5 (the bound inputs) are missing because those views are found without an id
        // entry.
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
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    // variables
    // values
    // listeners
    // Inverse Binding Event Handlers
    private InverseBindingListener developerCodeandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of settings.developerCode
            //         is settings.setDeveloperCode((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = TextViewBindingAdapter.getTextString(developerCode);
            // localize variables for thread safety
            // settings
            Settings settings = mSettings;
            // settings != null
            boolean settingsJavaLangObjectNull = false;

            settingsJavaLangObjectNull = (settings) != (null);
            if (settingsJavaLangObjectNull) {

                settings.setDeveloperCode(((java.lang.String) (callbackArg_0)));
            }
        }
    };
    /**
     * Copies the numberCalendarLines text into Settings as an int. The current value is the
     * fallback for text that does not parse: with a stored 5, typing "12" stores 12, while
     * clearing the field or typing "abc" keeps 5.
     */
    private InverseBindingListener numberCalendarLinesandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of ("") + (settings.numberCalendarLines)
            //         is settings.setNumberCalendarLines(parse(callbackArg_0, settings.numberCalendarLines))
            java.lang.String callbackArg_0 = TextViewBindingAdapter.getTextString(numberCalendarLines);
            // localize variables for thread safety
            // settings
            Settings settings = mSettings;
            // settings.numberCalendarLines
            int settingsNumberCalendarLines = 0;
            // settings != null
            boolean settingsJavaLangObjectNull = false;

            settingsJavaLangObjectNull = (settings) != (null);
            if (settingsJavaLangObjectNull) {
                // The current value is read before the write only so that parse has a fallback. If
                // it were dropped, unparsable text would store 0.
                settingsNumberCalendarLines = settings.getNumberCalendarLines();

                settings.setNumberCalendarLines(((int) (androidx.databinding.ViewDataBinding.parse(callbackArg_0, settingsNumberCalendarLines))));
            }
        }
    };
    /**
     * Same scheme as numberCalendarLines for numberNewsLines: text that parses replaces the value,
     * and anything else keeps the previous count.
     */
    private InverseBindingListener numberNewsLinesandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of ("") + (settings.numberNewsLines)
            //         is settings.setNumberNewsLines(parse(callbackArg_0, settings.numberNewsLines))
            java.lang.String callbackArg_0 = TextViewBindingAdapter.getTextString(numberNewsLines);
            // localize variables for thread safety
            // settings
            Settings settings = mSettings;
            // settings.numberNewsLines
            int settingsNumberNewsLines = 0;
            // settings != null
            boolean settingsJavaLangObjectNull = false;

            settingsJavaLangObjectNull = (settings) != (null);
            if (settingsJavaLangObjectNull) {
                settingsNumberNewsLines = settings.getNumberNewsLines();

                settings.setNumberNewsLines(((int) (androidx.databinding.ViewDataBinding.parse(callbackArg_0, settingsNumberNewsLines))));
            }
        }
    };
    /**
     * Same parse-with-fallback scheme, applied to the showInReadSection field, which is edited as
     * text but stored as an int.
     */
    private InverseBindingListener showInReadSectionandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of ("") + (settings.showInReadSection)
            //         is settings.setShowInReadSection(parse(callbackArg_0, settings.showInReadSection))
            java.lang.String callbackArg_0 = TextViewBindingAdapter.getTextString(showInReadSection);
            // localize variables for thread safety
            // settings
            Settings settings = mSettings;
            // settings.showInReadSection
            int settingsShowInReadSection = 0;
            // settings != null
            boolean settingsJavaLangObjectNull = false;

            settingsJavaLangObjectNull = (settings) != (null);
            if (settingsJavaLangObjectNull) {
                settingsShowInReadSection = settings.getShowInReadSection();

                settings.setShowInReadSection(((int) (androidx.databinding.ViewDataBinding.parse(callbackArg_0, settingsShowInReadSection))));
            }
        }
    };
    /**
     * Copies the checkbox state into Settings on every checked change. Nothing is stored while no
     * Settings is bound.
     */
    private InverseBindingListener showNewsPerSourceandroidCheckedAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of settings.showNewsPerSource
            //         is settings.setShowNewsPerSource((boolean) callbackArg_0)
            boolean callbackArg_0 = showNewsPerSource.isChecked();
            // localize variables for thread safety
            // settings
            Settings settings = mSettings;
            // settings != null
            boolean settingsJavaLangObjectNull = false;

            settingsJavaLangObjectNull = (settings) != (null);
            if (settingsJavaLangObjectNull) {

                settings.setShowNewsPerSource(((boolean) (callbackArg_0)));
            }
        }
    };

    /**
     * Scans the root view into a 17-slot array (indices 0 to 16), using sViewsWithIds for the
     * id-only views.
     */
    public AppSettingsBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 17, sIncludes, sViewsWithIds));
    }
    /**
     * Fixes which slot feeds which field. For example, slot 5 is developerCode, slot 1 is
     * showInReadSection, slot 2 is the checkbox and slot 0 is the root ConstraintLayout. The local
     * field count is 0 because no observable fields are tracked, which matches the empty
     * onFieldChange.
     */
    private AppSettingsBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.EditText) bindings[5]
            , (android.widget.ImageButton) bindings[16]
            , (android.widget.ImageButton) bindings[15]
            , (android.widget.ImageButton) bindings[12]
            , (android.widget.ImageButton) bindings[9]
            , (android.widget.ImageButton) bindings[10]
            , (androidx.appcompat.widget.Toolbar) bindings[6]
            , (android.widget.EditText) bindings[4]
            , (android.widget.TextView) bindings[14]
            , (android.widget.EditText) bindings[3]
            , (android.widget.TextView) bindings[11]
            , (android.widget.LinearLayout) bindings[7]
            , (android.widget.LinearLayout) bindings[13]
            , (android.widget.EditText) bindings[1]
            , (android.widget.TextView) bindings[8]
            , (android.widget.CheckBox) bindings[2]
            );
        // Clears the tags on the bound views and the root, because those tags were only needed to
        // locate the views during mapping.
        this.developerCode.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.numberCalendarLines.setTag(null);
        this.numberNewsLines.setTag(null);
        this.showInReadSection.setTag(null);
        this.showNewsPerSource.setTag(null);
        // Records this binding on the root so that a later bind or lookup on that view finds this
        // instance.
        setRootTag(root);
        // listeners
        invalidateAll();
    }

    /**
     * Sets exactly 0x2 rather than OR-ing it in. That loses nothing, because the 0x3 mask in
     * executeBindings treats 0x2 as covering a Settings change as well.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    /**
     * Any set bit counts as pending. There are no child bindings to check.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Accepts only BR.settings. For any other id it returns false so the caller knows the variable
     * does not belong to this layout.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (BR.settings == variableId) {
            setSettings((Settings) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * The value may be null. In that case the next pass shows "0" in the three numeric fields and
     * leaves the checkbox unchecked, because the locals in executeBindings keep their defaults.
     */
    public void setSettings(@Nullable Settings Settings) {
        this.mSettings = Settings;
        synchronized(this) {
            // Bit 0x1 causes the view values to be refreshed, but the listeners are not
            // reinstalled; they read mSettings at call time, so they follow the new object anyway.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.settings);
        super.requestRebind();
    }

    /**
     * This binding observes no fields, so the switch has no cases and it always reports no change.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
        }
        return false;
    }

    /**
     * Copies the flags and clears them under the lock before doing any view work. A setSettings
     * call that lands mid-pass then sets fresh bits and triggers another pass instead of being
     * wiped out.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String javaLangStringSettingsNumberNewsLines = null;
        java.lang.String settingsDeveloperCode = null;
        java.lang.String javaLangStringSettingsShowInReadSection = null;
        int settingsNumberCalendarLines = 0;
        int settingsShowInReadSection = 0;
        int settingsNumberNewsLines = 0;
        boolean settingsShowNewsPerSource = false;
        java.lang.String javaLangStringSettingsNumberCalendarLines = null;
        // Reads mSettings once, so the whole pass works on a single object even if setSettings
        // runs at the same time.
        Settings settings = mSettings;

        // Enters if either bit is set, so both a full refresh and a Settings change recompute the
        // view values.
        if ((dirtyFlags & 0x3L) != 0) {



                // With no Settings, the values keep their defaults: null text, 0 for each number
                // and unchecked for the checkbox.
                if (settings != null) {
                    // read settings.developerCode
                    settingsDeveloperCode = settings.getDeveloperCode();
                    // read settings.numberCalendarLines
                    settingsNumberCalendarLines = settings.getNumberCalendarLines();
                    // read settings.showInReadSection
                    settingsShowInReadSection = settings.getShowInReadSection();
                    // read settings.numberNewsLines
                    settingsNumberNewsLines = settings.getNumberNewsLines();
                    // read settings.showNewsPerSource
                    settingsShowNewsPerSource = settings.getShowNewsPerSource();
                }


                // read ("") + (settings.numberCalendarLines)
                javaLangStringSettingsNumberCalendarLines = ("") + (settingsNumberCalendarLines);
                // read ("") + (settings.showInReadSection)
                javaLangStringSettingsShowInReadSection = ("") + (settingsShowInReadSection);
                // read ("") + (settings.numberNewsLines)
                javaLangStringSettingsNumberNewsLines = ("") + (settingsNumberNewsLines);
        }
        // batch finished
        if ((dirtyFlags & 0x3L) != 0) {
            // api target 1

            TextViewBindingAdapter.setText(this.developerCode, settingsDeveloperCode);
            // The int has been turned into text by string concatenation, so a stored 7 shows as
            // "7".
            TextViewBindingAdapter.setText(this.numberCalendarLines, javaLangStringSettingsNumberCalendarLines);
            TextViewBindingAdapter.setText(this.numberNewsLines, javaLangStringSettingsNumberNewsLines);
            TextViewBindingAdapter.setText(this.showInReadSection, javaLangStringSettingsShowInReadSection);
            CompoundButtonBindingAdapter.setChecked(this.showNewsPerSource, settingsShowNewsPerSource);
        }
        // Only a full refresh sets 0x2, so the text watchers and the checked listener are attached
        // then and not on every Settings swap.
        if ((dirtyFlags & 0x2L) != 0) {
            // api target 1

            TextViewBindingAdapter.setTextWatcher(this.developerCode, (TextViewBindingAdapter.BeforeTextChanged)null, (TextViewBindingAdapter.OnTextChanged)null, (TextViewBindingAdapter.AfterTextChanged)null, developerCodeandroidTextAttrChanged);
            TextViewBindingAdapter.setTextWatcher(this.numberCalendarLines, (TextViewBindingAdapter.BeforeTextChanged)null, (TextViewBindingAdapter.OnTextChanged)null, (TextViewBindingAdapter.AfterTextChanged)null, numberCalendarLinesandroidTextAttrChanged);
            TextViewBindingAdapter.setTextWatcher(this.numberNewsLines, (TextViewBindingAdapter.BeforeTextChanged)null, (TextViewBindingAdapter.OnTextChanged)null, (TextViewBindingAdapter.AfterTextChanged)null, numberNewsLinesandroidTextAttrChanged);
            TextViewBindingAdapter.setTextWatcher(this.showInReadSection, (TextViewBindingAdapter.BeforeTextChanged)null, (TextViewBindingAdapter.OnTextChanged)null, (TextViewBindingAdapter.AfterTextChanged)null, showInReadSectionandroidTextAttrChanged);
            // Passes a null user listener, so only the inverse listener reacts to checkbox
            // changes.
            CompoundButtonBindingAdapter.setListeners(this.showNewsPerSource, (android.widget.CompoundButton.OnCheckedChangeListener)null, showNewsPerSourceandroidCheckedAttrChanged);
        }
    }
    // Listener Stub Implementations
    // callback impls
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): settings
        flag 1 (0x2L): null
    flag mapping end*/
    //end
}
