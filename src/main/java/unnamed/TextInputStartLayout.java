package unnamed;

import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.material.internal.CheckableImageButton;
import com.google.android.material.textfield.TextInputLayout;
import com.elvador.miconta.R;

/**
 * Start-side strip of a TextInputLayout holding an optional icon and a prefix label. It stays
 * hidden whenever neither is shown.
 */
public final class TextInputStartLayout extends LinearLayout {
    public CharSequence prefixText;
    public final PrefixTextView prefixTextView;
    public ColorStateList startIconTintList;
    public PorterDuff.Mode startIconTintMode;
    public android.view.View.OnLongClickListener startIconLongClickListener;
    public final CheckableImageButton startIcon;
    public ImageView.ScaleType startIconScaleType;
    public int startIconSize;
    public final TextInputLayout textInputLayout;
    public boolean suppressPrefix;

    public TextInputStartLayout(TextInputLayout inputLayout, RhReceipt styledAttributes) {
        super(inputLayout.getContext());
        this.textInputLayout = inputLayout;
        // Starts hidden. updateVisibility at the end shows it only if the icon or the prefix is
        // shown.
        this.setVisibility(8);
        this.setOrientation(0);
        this.setLayoutParams(new FrameLayout.LayoutParams(-2, -1, Gravity.START));
        // Inflated without attaching, so it can be added in a fixed order at the end.
        this.startIcon = (CheckableImageButton)LayoutInflater.from(this.getContext()).inflate(R.layout.design_text_input_start_icon, this, false);
        this.prefixTextView = new PrefixTextView(this.getContext(), null);
        PrefixTextView prefixView;
        if (ResourceUtils.useCompactSpacing(this.getContext())) {
            android.view.ViewGroup.MarginLayoutParams iconParams = (android.view.ViewGroup.MarginLayoutParams)this.startIcon.getLayoutParams();
            iconParams.setMarginEnd(0);
        }

        // The long-click field is still null here, so this only resets both listeners and
        // clickability, the same as a null drawable does.
        android.view.View.OnLongClickListener longClickListener = this.startIconLongClickListener;
        this.startIcon.setOnClickListener(null);
        IconViewUtils.updateClickable(this.startIcon, longClickListener);
        this.startIconLongClickListener = null;
        this.startIcon.setOnLongClickListener(null);
        IconViewUtils.updateClickable(this.startIcon, null);
        TypedArray attributes = (TypedArray) styledAttributes.typedArray;
        // start icon tint list
        if (attributes.hasValue(70)) {
            this.startIconTintList = ResourceUtils.getColorStateList(this.getContext(), styledAttributes, 70);
        }

        // start icon tint mode
        if (attributes.hasValue(71)) {
            this.startIconTintMode = TintModeUtils.parseTintMode(attributes.getInt(71, -1), null);
        }

        // start icon drawable, content description and checkable flag
        if (attributes.hasValue(67)) {
            this.setStartIconDrawable(styledAttributes.getDrawable(67));
            if (attributes.hasValue(66)) {
                CharSequence contentDescription = attributes.getText(66);
                // This is a reference comparison, so only a different object triggers a set.
                if (this.startIcon.getContentDescription() != contentDescription) {
                    this.startIcon.setContentDescription(contentDescription);
                }
            }

            // Checkable defaults to true when the attribute is absent.
            this.startIcon.setCheckable(attributes.getBoolean(65, true));
        }

        // start icon minimum size
        int iconSize = attributes.getDimensionPixelSize(68, this.getResources().getDimensionPixelSize(R.dimen.mtrl_min_touch_target_size));
        if (iconSize < 0) {
            ErrorUtils.illegalArgument("startIconSize cannot be less than 0");
            throw null;
        } else {
            // startIconSize starts at 0, so a size of 0 leaves the icon's minimum width and height
            // untouched.
            if (iconSize != this.startIconSize) {
                this.startIconSize = iconSize;
                this.startIcon.setMinimumWidth(iconSize);
                this.startIcon.setMinimumHeight(iconSize);
            }

            // start icon scale type
            if (attributes.hasValue(69)) {
                ImageView.ScaleType scaleType = IconViewUtils.toScaleType(attributes.getInt(69, -1));
                this.startIconScaleType = scaleType;
                this.startIcon.setScaleType(scaleType);
            }

            prefixView = this.prefixTextView;
            prefixView.setVisibility(8);
            prefixView.setId(R.id.textinput_prefix_text);
            prefixView.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
            prefixView.setAccessibilityLiveRegion(1);
            // prefix text appearance, color and text
            prefixView.setTextAppearance(attributes.getResourceId(61, 0));
            if (attributes.hasValue(62)) {
                prefixView.setTextColor(styledAttributes.getColorStateList(62));
            }

            CharSequence text = attributes.getText(60);
            CharSequence prefix;
            // Empty text is stored as null so updateVisibility treats it as no prefix. The view
            // still gets the raw text.
            if (TextUtils.isEmpty(text)) {
                prefix = null;
            } else {
                prefix = text;
            }

            this.prefixText = prefix;
            prefixView.setText(text);
            this.updateVisibility();
            // The icon is added first so it sits before the prefix in this horizontal row.
            this.addView(this.startIcon);
            this.addView(this.prefixTextView);
        }
    }

    /**
     * Width the strip takes before the text, e.g. icon 48 + end margin 0 + padding 8 + prefix
     * padding 16 = 72. A hidden icon counts as 0. This uses the measured width, so it is only
     * right after a measure pass.
     */
    public final int getOffsetWidth() {
        CheckableImageButton icon = this.startIcon;
        int iconWidth;
        if (icon.getVisibility() == 0) {
            int measuredWidth = icon.getMeasuredWidth();
            iconWidth = measuredWidth + ((android.view.ViewGroup.MarginLayoutParams)icon.getLayoutParams()).getMarginEnd();
        } else {
            iconWidth = 0;
        }

        int paddingStart = this.getPaddingStart();
        return iconWidth + paddingStart + this.prefixTextView.getPaddingStart();
    }

    /**
     * A non-null drawable shows the icon with its tint. Null hides it and clears both listeners
     * and the content description.
     */
    public final void setStartIconDrawable(Drawable drawable) {
        CheckableImageButton icon = this.startIcon;
        icon.setImageDrawable(drawable);
        if (drawable != null) {
            IconViewUtils.applyTint(this.textInputLayout, icon, this.startIconTintList, this.startIconTintMode);
            this.setStartIconVisible(true);
            IconViewUtils.refreshTint(this.textInputLayout, icon, this.startIconTintList);
        } else {
            this.setStartIconVisible(false);
            android.view.View.OnLongClickListener longClickListener = this.startIconLongClickListener;
            icon.setOnClickListener(null);
            IconViewUtils.updateClickable(icon, longClickListener);
            this.startIconLongClickListener = null;
            icon.setOnLongClickListener(null);
            IconViewUtils.updateClickable(icon, null);
            if (icon.getContentDescription() != null) {
                icon.setContentDescription(null);
            }
        }

    }

    /**
     * Acts only on a real change. It then reflows the prefix padding before recomputing
     * visibility.
     */
    public final void setStartIconVisible(boolean visible) {
        CheckableImageButton icon = this.startIcon;
        int visibility = icon.getVisibility();
        boolean currentlyVisible;
        if (visibility == 0) {
            currentlyVisible = true;
        } else {
            currentlyVisible = false;
        }

        if (currentlyVisible != visible) {
            int newVisibility;
            if (visible) {
                newVisibility = 0;
            } else {
                newVisibility = 8;
            }

            icon.setVisibility(newVisibility);
            this.updatePrefixPadding();
            this.updateVisibility();
        }

    }

    /**
     * With a visible icon the prefix needs no start padding; otherwise it takes the edit text's.
     * Top and bottom follow the edit text's compound padding so the prefix lines up with the typed
     * text. Does nothing while h is null.
     */
    public final void updatePrefixPadding() {
        TextInputLayout inputLayout = this.textInputLayout;
        EditText editText = inputLayout.h;
        if (editText != null) {
            int paddingStart;
            if (this.startIcon.getVisibility() == 0) {
                paddingStart = 0;
            } else {
                paddingStart = editText.getPaddingStart();
            }

            int paddingTop = editText.getCompoundPaddingTop();
            int paddingEnd = this.getContext().getResources().getDimensionPixelSize(R.dimen.material_input_text_to_prefix_suffix_padding);
            int paddingBottom = editText.getCompoundPaddingBottom();
            this.prefixTextView.setPaddingRelative(paddingStart, paddingTop, paddingEnd, paddingBottom);
        }

    }

    /**
     * The prefix shows only with non-null text and no suppression. The strip goes GONE only when
     * both the icon and the prefix are hidden.
     */
    public final void updateVisibility() {
        boolean prefixShown;
        if (this.prefixText != null && !this.suppressPrefix) {
            prefixShown = true;
        } else {
            prefixShown = false;
        }

        int prefixVisibility = 8;
        int layoutVisibility;
        if (this.startIcon.getVisibility() != 0 && !prefixShown) {
            layoutVisibility = prefixVisibility;
        } else {
            layoutVisibility = 0;
        }

        this.setVisibility(layoutVisibility);
        if (prefixShown) {
            prefixVisibility = 0;
        }

        this.prefixTextView.setVisibility(prefixVisibility);
        this.textInputLayout.s();
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Padding is recomputed after each measure so it follows any change in the edit text's
        // padding.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        this.updatePrefixPadding();
    }
}
